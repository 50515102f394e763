package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import java.io.IOException;

/**
 * A window of a pool file that entries are read from, value by value from the current
 * position on.
 */
public interface ReadableBufferInterface {

	byte get() throws IOException;

	/** Reads as many bytes as the array holds. */
	void get(byte[] bytes) throws IOException;

	boolean getBoolean() throws IOException;

	char getChar() throws IOException;

	short getShort() throws IOException;

	int getInt() throws IOException;

	long getLong() throws IOException;

	float getFloat() throws IOException;

	double getDouble() throws IOException;

	/** Reads a reference to an entry of a pool file, as {@link WriteableBufferInterface#putFileReference} wrote it. */
	long getFileReference() throws IOException;

	/** Moves the position on by the given number of bytes. */
	void skip(int bytes) throws IOException;

	/** The bytes left between the position and the end of the window. */
	int remaining();
}
