/*
 * Declares the write side of a binary format read back by DataInputInterface in the same order.
 * Implementations choose the byte layout and whether they track an offset.
 */
package com.dynatrace.diagnostics.util.interfaces;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes primitive values, read back by a {@link DataInputInterface}.
 */
public interface DataOutputInterface {

	void write(byte[] b) throws IOException;

	void write(byte[] b, int off, int len) throws IOException;

	void write(ByteBuffer buffer) throws IOException;

	void writeByte(byte b) throws IOException;

	void writeBoolean(boolean b) throws IOException;

	void writeShort(short s) throws IOException;

	void writeChar(char c) throws IOException;

	void writeInt(int i) throws IOException;

	/**
	 * Must be read back with readVarInt; readInt expects a different, fixed-width layout.
	 */
	void writeVarInt(int i) throws IOException;

	void writeLong(long l) throws IOException;

	void writeFloat(float f) throws IOException;

	void writeDouble(double d) throws IOException;

	/**
	 * @return whether {@link #position()} may be called
	 */
	boolean randomAccessSupported();

	/**
	 * Only meaningful when randomAccessSupported returns true.
	 */
	long position();
}
