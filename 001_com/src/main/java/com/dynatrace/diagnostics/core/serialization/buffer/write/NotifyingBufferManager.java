package com.dynatrace.diagnostics.core.serialization.buffer.write;

import com.dynatrace.diagnostics.core.serialization.util.FullBufferListener;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A write buffer of fixed size that hands its content to its {@link FullBufferListener}s whenever
 * the next value does not fit, and on {@link #flush()}; after that the buffer is cleared and
 * written on. A listener gets the buffer with the written bytes before its position.
 */
public class NotifyingBufferManager implements DataOutputInterface {

	private final ByteBuffer buffer;

	private final List<FullBufferListener> listeners = new ArrayList<FullBufferListener>();

	/** Scratch space of writeVarInt; 5 bytes is the longest int encoding. */
	private final byte[] varInt = new byte[5];

	/** Bytes handed to the listeners so far. */
	private long notifiedBytes;

	public NotifyingBufferManager(int size, boolean direct) {
		this.buffer = direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
	}

	public void addFullBufferListener(FullBufferListener listener) {
		listeners.add(listener);
	}

	/** Hands what was written so far to the listeners. */
	public void flush() throws IOException {
		if (buffer.position() > 0) {
			notifyListeners();
		}
	}

	private void notifyListeners() throws IOException {
		notifiedBytes += buffer.position();
		for (FullBufferListener listener : listeners) {
			listener.onFullBuffer(buffer);
		}
		buffer.clear();
	}

	private void ensureBuffer(int size) throws IOException {
		if (buffer.remaining() < size) {
			notifyListeners();
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			if (!buffer.hasRemaining()) {
				notifyListeners();
			}
			int n = Math.min(len, buffer.remaining());
			buffer.put(b, off, n);
			off += n;
			len -= n;
		}
	}

	@Override
	public void write(ByteBuffer source) throws IOException {
		ByteBuffer src = source.duplicate();
		while (src.hasRemaining()) {
			if (!buffer.hasRemaining()) {
				notifyListeners();
			}
			int n = Math.min(src.remaining(), buffer.remaining());
			ByteBuffer slice = src.slice();
			slice.limit(n);
			buffer.put(slice);
			src.position(src.position() + n);
		}
	}

	@Override
	public void writeByte(byte b) throws IOException {
		ensureBuffer(1);
		buffer.put(b);
	}

	@Override
	public void writeBoolean(boolean b) throws IOException {
		writeByte(b ? (byte) 1 : (byte) 0);
	}

	@Override
	public void writeShort(short s) throws IOException {
		ensureBuffer(2);
		buffer.putShort(s);
	}

	@Override
	public void writeChar(char c) throws IOException {
		ensureBuffer(2);
		buffer.putChar(c);
	}

	@Override
	public void writeInt(int i) throws IOException {
		ensureBuffer(4);
		buffer.putInt(i);
	}

	@Override
	public void writeVarInt(int i) throws IOException {
		write(varInt, 0, DataIOUtil.putVarInt(varInt, i));
	}

	@Override
	public void writeLong(long l) throws IOException {
		ensureBuffer(8);
		buffer.putLong(l);
	}

	@Override
	public void writeFloat(float f) throws IOException {
		ensureBuffer(4);
		buffer.putFloat(f);
	}

	@Override
	public void writeDouble(double d) throws IOException {
		ensureBuffer(8);
		buffer.putDouble(d);
	}

	@Override
	public boolean randomAccessSupported() {
		return false;
	}

	/** Bytes written so far, handed on or not. */
	@Override
	public long position() {
		return notifiedBytes + buffer.position();
	}
}
