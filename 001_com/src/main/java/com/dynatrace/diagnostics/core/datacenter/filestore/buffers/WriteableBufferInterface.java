package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A window of a pool file that entries are written to, value by value from the current position
 * on; what is written can be read back through it.
 */
public interface WriteableBufferInterface extends ReadableBufferInterface {

	void put(byte value) throws IOException;

	void put(byte[] bytes) throws IOException;

	void putBoolean(boolean value) throws IOException;

	void putChar(char value) throws IOException;

	void putShort(short value) throws IOException;

	void putInt(int value) throws IOException;

	void putLong(long value) throws IOException;

	void putFloat(float value) throws IOException;

	void putDouble(double value) throws IOException;

	/** Writes a reference to an entry of a pool file. */
	void putFileReference(long reference) throws IOException;

	/** The byte buffer written to. */
	ByteBuffer getBuffer();
}
