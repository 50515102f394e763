/*
 * Reads the values of pool-file entries from a ByteBuffer that setBuffer can swap, so one object
 * serves window after window. Each getter reads at the buffer's current position and moves it on,
 * in the ByteBuffer's byte order. Only file references depend on the flag given at construction.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads values from a byte buffer. References to pool file entries are read as 8 bytes, or as a
 * variable-length number where the file stores them compressed.
 */
public class ReadableBuffer implements ReadableBufferInterface {

	protected ByteBuffer buffer;

	/**
	 * Fixed for the object's life. It must match how the writer stored references, or the bytes
	 * are split wrongly and all later values are misread.
	 */
	protected final boolean fileReferencesCompressed;

	/** A window whose file references are written in full. */
	public ReadableBuffer(ByteBuffer buffer) {
		this(buffer, false);
	}

	public ReadableBuffer(ByteBuffer buffer, boolean fileReferencesCompressed) {
		this.buffer = buffer;
		this.fileReferencesCompressed = fileReferencesCompressed;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public byte get() {
		return buffer.get();
	}

	@Override
	public void get(byte[] bytes) {
		buffer.get(bytes);
	}

	@Override
	public boolean getBoolean() {
		// Any nonzero byte counts as true, not only the 1 that WriteableBuffer writes.
		return buffer.get() != 0;
	}

	@Override
	public char getChar() {
		return buffer.getChar();
	}

	@Override
	public short getShort() {
		return buffer.getShort();
	}

	@Override
	public int getInt() {
		return buffer.getInt();
	}

	@Override
	public long getLong() {
		return buffer.getLong();
	}

	@Override
	public float getFloat() {
		return buffer.getFloat();
	}

	@Override
	public double getDouble() {
		return buffer.getDouble();
	}

	@Override
	public long getFileReference() throws IOException {
		if (!fileReferencesCompressed) {
			return buffer.getLong();
		}
		// A compressed reference is stored as 7-bit groups, low group first, and a byte with a
		// clear high bit ends it. For example, bytes 0xAC 0x02 give 44 + (2 << 7) = 300.
		long value = 0;
		for (int shift = 0; shift < 64; shift += 7) {
			byte b = buffer.get();
			value |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		// Reached after ten bytes that all say another follows, because shifts 0 through 63 are
		// used up.
		throw new IOException("Invalid compressed file reference");
	}

	@Override
	public void skip(int bytes) {
		// There is no check of its own here: ByteBuffer.position throws IllegalArgumentException
		// if the new position lies past the limit or below 0.
		buffer.position(buffer.position() + bytes);
	}

	@Override
	public int remaining() {
		return buffer.remaining();
	}
}
