/*
 * Declares the read side of a binary format; a reader must call the matching read methods in the
 * same order the DataOutputInterface writer used, because the stream carries no type tags.
 */
package com.dynatrace.diagnostics.util.interfaces;

import java.io.IOException;

/**
 * Reads the primitive values written by a {@link DataOutputInterface}.
 */
public interface DataInputInterface {

	void read(byte[] b) throws IOException;

	void read(byte[] b, int off, int len) throws IOException;

	byte readByte() throws IOException;

	boolean readBoolean() throws IOException;

	short readShort() throws IOException;

	char readChar() throws IOException;

	int readInt() throws IOException;

	/**
	 * Pairs with writeVarInt, not readInt's fixed width; mixing the two misreads the stream.
	 */
	int readVarInt() throws IOException;

	long readLong() throws IOException;

	long readVarLong() throws IOException;

	float readFloat() throws IOException;

	double readDouble() throws IOException;
}
