/*
 * Delegates each read to the matching getter of a ReadableBufferInterface, so the byte order, the
 * position and what happens at the end of the data all come from that buffer. peekByte reads one
 * byte and then steps back over it.
 */
package com.dynatrace.diagnostics.core.serialization.buffer.wrapper;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.util.interfaces.AbstractDataInput;

import java.io.IOException;

/**
 * Reads values from a readable buffer of a pool file, e.g. a file header.
 */
public class DataInputReadableBufferWrapper extends AbstractDataInput {

	/**
	 * Holds the read position; this wrapper keeps none of its own.
	 */
	private final ReadableBufferInterface buffer;

	public DataInputReadableBufferWrapper(ReadableBufferInterface buffer) {
		this.buffer = buffer;
	}

	@Override
	public void read(byte[] b) throws IOException {
		buffer.get(b);
	}

	@Override
	public void read(byte[] b, int off, int len) throws IOException {
		// Reads len bytes into a temporary array, then copies them into b starting at off; for
		// example, off 4 and len 3 fill b[4] to b[6].
		byte[] part = new byte[len];
		buffer.get(part);
		System.arraycopy(part, 0, b, off, len);
	}

	@Override
	public byte readByte() throws IOException {
		return buffer.get();
	}

	@Override
	public boolean readBoolean() throws IOException {
		return buffer.getBoolean();
	}

	@Override
	public short readShort() throws IOException {
		return buffer.getShort();
	}

	@Override
	public char readChar() throws IOException {
		return buffer.getChar();
	}

	@Override
	public int readInt() throws IOException {
		return buffer.getInt();
	}

	@Override
	public long readLong() throws IOException {
		return buffer.getLong();
	}

	@Override
	public float readFloat() throws IOException {
		return buffer.getFloat();
	}

	@Override
	public double readDouble() throws IOException {
		return buffer.getDouble();
	}

	@Override
	public byte peekByte() throws IOException {
		byte b = buffer.get();
		// Steps back over the byte just read, so the next read returns the same byte.
		buffer.skip(-1);
		return b;
	}
}
