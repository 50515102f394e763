package com.dynatrace.diagnostics.core.serialization.buffer.wrapper;

import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the values of a {@link DataOutputInterface} to a {@link DataOutputStream}. Closing the
 * wrapper closes the stream.
 */
public class DataOutputStreamWrapper implements DataOutputInterface, Closeable, Flushable {

	private final DataOutputStream dataOut;

	/** Scratch space of writeVarInt; 5 bytes is the longest int encoding. */
	private final byte[] varInt = new byte[5];

	public DataOutputStreamWrapper(DataOutputStream dataOut) {
		this.dataOut = dataOut;
	}

	@Override
	public void write(byte[] b) throws IOException {
		dataOut.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		dataOut.write(b, off, len);
	}

	/**
	 * Writes the bytes from position to limit without moving the buffer's position. Only buffers
	 * backed by an array can be written.
	 */
	@Override
	public void write(ByteBuffer buffer) throws IOException {
		if (buffer.hasArray()) {
			dataOut.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
		} else {
			throw new UnsupportedOperationException("DataOutputStreamWrapper does not support writing of native buffers to the stream!");
		}
	}

	@Override
	public void writeByte(byte b) throws IOException {
		dataOut.writeByte(b);
	}

	@Override
	public void writeBoolean(boolean b) throws IOException {
		dataOut.writeBoolean(b);
	}

	@Override
	public void writeShort(short s) throws IOException {
		dataOut.writeShort(s);
	}

	@Override
	public void writeChar(char c) throws IOException {
		dataOut.writeChar(c);
	}

	@Override
	public void writeInt(int i) throws IOException {
		dataOut.writeInt(i);
	}

	@Override
	public void writeVarInt(int i) throws IOException {
		int size = DataIOUtil.putVarInt(varInt, i);
		dataOut.write(varInt, 0, size);
	}

	@Override
	public void writeLong(long l) throws IOException {
		dataOut.writeLong(l);
	}

	@Override
	public void writeFloat(float f) throws IOException {
		dataOut.writeFloat(f);
	}

	@Override
	public void writeDouble(double d) throws IOException {
		dataOut.writeDouble(d);
	}

	@Override
	public boolean randomAccessSupported() {
		return false;
	}

	@Override
	public long position() {
		// Callers check randomAccessSupported first.
		throw new UnsupportedOperationException("random access not supported");
	}

	@Override
	public void flush() throws IOException {
		dataOut.flush();
	}

	@Override
	public void close() throws IOException {
		dataOut.close();
	}
}
