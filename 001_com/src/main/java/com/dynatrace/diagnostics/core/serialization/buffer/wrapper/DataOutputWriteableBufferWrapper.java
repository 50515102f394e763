/*
 * Writes values into a WriteableBufferInterface. The single values go through its put methods,
 * while byte ranges and ByteBuffers go directly into the ByteBuffer returned by getBuffer.
 * position reads that same ByteBuffer, so it counts the bytes written by both paths.
 */
package com.dynatrace.diagnostics.core.serialization.buffer.wrapper;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes values into a writeable buffer of a pool file, e.g. a file header.
 */
public class DataOutputWriteableBufferWrapper implements DataOutputInterface {

	private final WriteableBufferInterface buffer;

	/**
	 * Scratch space of writeVarInt; 5 bytes is the longest int encoding.
	 */
	private final byte[] varInt = new byte[5];

	public DataOutputWriteableBufferWrapper(WriteableBufferInterface buffer) {
		this.buffer = buffer;
	}

	@Override
	public void write(byte[] b) throws IOException {
		buffer.put(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// A relative put on the underlying ByteBuffer; if len exceeds its remaining room, it
		// throws BufferOverflowException and writes nothing.
		buffer.getBuffer().put(b, off, len);
	}

	@Override
	public void write(ByteBuffer source) throws IOException {
		// Unlike a duplicate-based copy, this put moves the source's position up to its limit.
		buffer.getBuffer().put(source);
	}

	@Override
	public void writeByte(byte b) throws IOException {
		buffer.put(b);
	}

	@Override
	public void writeBoolean(boolean b) throws IOException {
		buffer.putBoolean(b);
	}

	@Override
	public void writeShort(short s) throws IOException {
		buffer.putShort(s);
	}

	@Override
	public void writeChar(char c) throws IOException {
		buffer.putChar(c);
	}

	@Override
	public void writeInt(int i) throws IOException {
		buffer.putInt(i);
	}

	@Override
	public void writeVarInt(int i) throws IOException {
		int size = DataIOUtil.putVarInt(varInt, i);
		// Only the bytes that putVarInt reports are written, through the direct ByteBuffer path.
		write(varInt, 0, size);
	}

	@Override
	public void writeLong(long l) throws IOException {
		buffer.putLong(l);
	}

	@Override
	public void writeFloat(float f) throws IOException {
		buffer.putFloat(f);
	}

	@Override
	public void writeDouble(double d) throws IOException {
		buffer.putDouble(d);
	}

	@Override
	public boolean randomAccessSupported() {
		// Reports false even though position below returns a value.
		return false;
	}

	/** The position in the buffer. */
	@Override
	public long position() {
		return buffer.getBuffer().position();
	}
}
