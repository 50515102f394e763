/*
 * Serializes values into a heap ByteBuffer that starts at 1024 bytes and is replaced by a larger
 * copy when a write would not fit. Reading uses the same buffer and the same position, so the
 * usual order is to write, call flip, then read, and clear to start writing again. Every write
 * method calls ensureBuffer with its byte count before the relative put. Every read method maps
 * BufferUnderflowException to an IOException that keeps it as the cause, so callers handle only
 * IOException.
 */
package com.dynatrace.diagnostics.core.serialization.buffer;

import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.AbstractDataInput;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * An in-memory buffer that grows as values are written: each write makes room for itself, so
 * {@link #ensureBuffer(int)} only saves repeated growing. Written values are read back after
 * {@link #flip()}.
 */
public class GrowableBufferManager extends AbstractDataInput implements BufferManagerInterface<ByteBuffer> {

	private static final int INITIAL_CAPACITY = 1024;

	/**
	 * Replaced, not resized, when ensureBuffer grows it, so a ByteBuffer obtained from getBuffer
	 * before a growth no longer sees later writes.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(INITIAL_CAPACITY);

	/** Scratch space of writeVarInt; 5 bytes is the longest int encoding. */
	private final byte[] varInt = new byte[5];

	@Override
	public void ensureBuffer(int size) {
		// While writing, the limit equals the capacity, so remaining() is the free room and
		// nothing is copied when the value fits.
		if (buffer.remaining() < size) {
			int capacity = buffer.capacity();
			// Doubles until the room after the current position suffices. For example, with
			// capacity 1024, position 1000 and size 100, 24 bytes are free, so the capacity
			// becomes 2048 and 1048 bytes are free.
			while (capacity - buffer.position() < size) {
				capacity *= 2;
			}
			ByteBuffer grown = ByteBuffer.allocate(capacity);
			// Sets the limit to the written end and the position to 0, so put copies exactly the
			// written bytes and leaves the new buffer positioned right after them.
			buffer.flip();
			grown.put(buffer);
			buffer = grown;
		}
	}

	@Override
	public ByteBuffer getBuffer() {
		// Returns the live buffer, whose position is the write or read position, not a copy.
		return buffer;
	}

	@Override
	public void flip() {
		// Sets the limit to the end of the written bytes and the position to 0, so reads start at
		// the first written byte.
		buffer.flip();
	}

	@Override
	public void clear() {
		// Keeps the grown capacity and does not erase old bytes; later writes overwrite them.
		buffer.clear();
	}

	/** Nothing to release: the buffer is plain memory. */
	@Override
	public void close() {
	}

	@Override
	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		ensureBuffer(len);
		buffer.put(b, off, len);
	}

	/** Writes the bytes from position to limit without moving the given buffer's position. */
	@Override
	public void write(ByteBuffer source) {
		ensureBuffer(source.remaining());
		// The duplicate shares content but has its own position, so only the duplicate is consumed
		// by put.
		buffer.put(source.duplicate());
	}

	@Override
	public void writeByte(byte b) {
		ensureBuffer(1);
		buffer.put(b);
	}

	@Override
	public void writeBoolean(boolean b) {
		// Writes 1 for true and 0 for false; readBoolean treats any nonzero byte as true.
		writeByte(b ? (byte) 1 : (byte) 0);
	}

	@Override
	public void writeShort(short s) {
		ensureBuffer(2);
		buffer.putShort(s);
	}

	@Override
	public void writeChar(char c) {
		ensureBuffer(2);
		buffer.putChar(c);
	}

	@Override
	public void writeInt(int i) {
		ensureBuffer(4);
		buffer.putInt(i);
	}

	@Override
	public void writeVarInt(int i) {
		// putVarInt fills the scratch array and returns the number of bytes used, and only those
		// bytes are written.
		write(varInt, 0, DataIOUtil.putVarInt(varInt, i));
	}

	@Override
	public void writeLong(long l) {
		ensureBuffer(8);
		buffer.putLong(l);
	}

	@Override
	public void writeFloat(float f) {
		ensureBuffer(4);
		buffer.putFloat(f);
	}

	@Override
	public void writeDouble(double d) {
		ensureBuffer(8);
		buffer.putDouble(d);
	}

	@Override
	public boolean randomAccessSupported() {
		return true;
	}

	@Override
	public long position() {
		// The write position while writing, and the read position after flip.
		return buffer.position();
	}

	@Override
	public void read(byte[] b) throws IOException {
		read(b, 0, b.length);
	}

	@Override
	public void read(byte[] b, int off, int len) throws IOException {
		try {
			// If fewer than len bytes remain, get throws and transfers nothing, so the position
			// stays unchanged.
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
		return readByte() != 0;
	}

	@Override
	public short readShort() throws IOException {
		try {
			// Multi-byte values use the buffer's byte order, big-endian for a buffer from allocate
			// unless changed.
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
		if (!buffer.hasRemaining()) {
			// The absolute get below throws IndexOutOfBoundsException rather than an underflow, so
			// the end is checked first.
			throw underflow(null);
		}
		// The absolute get reads at the position without moving it.
		return buffer.get(buffer.position());
	}

	private static IOException underflow(BufferUnderflowException cause) {
		return new IOException("read past the end of the written data", cause);
	}
}
