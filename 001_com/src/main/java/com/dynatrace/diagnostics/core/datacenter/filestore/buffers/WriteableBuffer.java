package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import java.nio.ByteBuffer;

/**
 * Writes values into a byte buffer, which is set before use. References to pool file entries are
 * written as 8 bytes, or compressed as a number of 7-bit groups (low group first, the high bit of
 * each byte telling that another follows).
 */
public class WriteableBuffer extends ReadableBuffer implements WriteableBufferInterface {

	public WriteableBuffer() {
		this(false);
	}

	public WriteableBuffer(boolean fileReferencesCompressed) {
		super(null, fileReferencesCompressed);
	}

	@Override
	public void put(byte value) {
		buffer.put(value);
	}

	@Override
	public void put(byte[] bytes) {
		buffer.put(bytes);
	}

	@Override
	public void putBoolean(boolean value) {
		buffer.put(value ? (byte) 1 : (byte) 0);
	}

	@Override
	public void putChar(char value) {
		buffer.putChar(value);
	}

	@Override
	public void putShort(short value) {
		buffer.putShort(value);
	}

	@Override
	public void putInt(int value) {
		buffer.putInt(value);
	}

	@Override
	public void putLong(long value) {
		buffer.putLong(value);
	}

	@Override
	public void putFloat(float value) {
		buffer.putFloat(value);
	}

	@Override
	public void putDouble(double value) {
		buffer.putDouble(value);
	}

	@Override
	public void putFileReference(long reference) {
		if (!fileReferencesCompressed) {
			buffer.putLong(reference);
			return;
		}
		long rest = reference;
		while ((rest & ~0x7FL) != 0) {
			buffer.put((byte) ((rest & 0x7F) | 0x80));
			rest >>>= 7;
		}
		buffer.put((byte) rest);
	}
}
