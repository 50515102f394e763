/*
 * Reads values from a given ByteBuffer by calling the matching relative get, so the position,
 * limit and byte order are those of the caller's buffer. Underflow is turned into an IOException
 * with the original exception as its cause, and peekByte reads by index so that the position does
 * not move.
 */
package com.dynatrace.diagnostics.core.serialization.buffer.wrapper;

import com.dynatrace.diagnostics.util.interfaces.AbstractDataInput;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Reads the values of a {@link com.dynatrace.diagnostics.util.interfaces.DataInputInterface} from
 * a {@link ByteBuffer}, starting at its position and moving it on. Reading past the limit throws
 * an IOException.
 */
public class ByteBufferWrapper extends AbstractDataInput {

	/**
	 * Not copied: every read moves the position of the buffer that was passed in.
	 */
	private final ByteBuffer buffer;

	public ByteBufferWrapper(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public void read(byte[] b) throws IOException {
		read(b, 0, b.length);
	}

	@Override
	public void read(byte[] b, int off, int len) throws IOException {
		try {
			// On underflow nothing is transferred and the position is left where it was.
			buffer.get(b, off, len);
		} catch (BufferUnderflowException e) {
			throw underflow(e);
		}
	}

	@Override
	public byte readByte() throws IOException {
		try {
			return buffer.get();
		} catch (BufferUnderflowException e) {
			throw underflow(e);
		}
	}

	@Override
	public boolean readBoolean() throws IOException {
		// Any nonzero byte reads as true.
		return readByte() != 0;
	}

	@Override
	public short readShort() throws IOException {
		try {
			return buffer.getShort();
		} catch (BufferUnderflowException e) {
			throw underflow(e);
		}
	}

	@Override
	public char readChar() throws IOException {
		try {
			return buffer.getChar();
		} catch (BufferUnderflowException e) {
			throw underflow(e);
		}
	}

	@Override
	public int readInt() throws IOException {
		try {
			return buffer.getInt();
		} catch (BufferUnderflowException e) {
			throw underflow(e);
		}
	}

	@Override
	public long readLong() throws IOException {
		try {
			return buffer.getLong();
		} catch (BufferUnderflowException e) {
			throw underflow(e);
		}
	}

	@Override
	public float readFloat() throws IOException {
		try {
			return buffer.getFloat();
		} catch (BufferUnderflowException e) {
			throw underflow(e);
		}
	}

	@Override
	public double readDouble() throws IOException {
		try {
			return buffer.getDouble();
		} catch (BufferUnderflowException e) {
			throw underflow(e);
		}
	}

	@Override
	public byte peekByte() throws IOException {
		// An absolute get past the limit throws IndexOutOfBoundsException rather than an
		// underflow, so the end is checked here.
		if (!buffer.hasRemaining()) {
			throw underflow(null);
		}
		return buffer.get(buffer.position());
	}

	private static IOException underflow(BufferUnderflowException cause) {
		return new IOException("read past the end of the buffer", cause);
	}
}
