/*
 * Delegates each read to the DataInputStream method of the same kind, so values are read in that
 * stream's big-endian format. peekByte uses mark and reset to look at one byte without consuming
 * it.
 */
package com.dynatrace.diagnostics.core.serialization.buffer.wrapper;

import com.dynatrace.diagnostics.util.interfaces.AbstractDataInput;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the values of a {@link com.dynatrace.diagnostics.util.interfaces.DataInputInterface} from a
 * {@link DataInputStream}. Closing the wrapper closes the stream.
 */
public class DataInputStreamWrapper extends AbstractDataInput implements Closeable {

	private final DataInputStream dataIn;

	public DataInputStreamWrapper(DataInputStream dataIn) {
		this.dataIn = dataIn;
	}

	@Override
	public void read(byte[] b) throws IOException {
		// readFully either fills the whole array or throws EOFException, whereas a plain read may
		// return fewer bytes.
		dataIn.readFully(b);
	}

	@Override
	public void read(byte[] b, int off, int len) throws IOException {
		dataIn.readFully(b, off, len);
	}

	@Override
	public byte readByte() throws IOException {
		return dataIn.readByte();
	}

	@Override
	public boolean readBoolean() throws IOException {
		return dataIn.readBoolean();
	}

	@Override
	public short readShort() throws IOException {
		return dataIn.readShort();
	}

	@Override
	public char readChar() throws IOException {
		return dataIn.readChar();
	}

	@Override
	public int readInt() throws IOException {
		return dataIn.readInt();
	}

	@Override
	public long readLong() throws IOException {
		return dataIn.readLong();
	}

	@Override
	public float readFloat() throws IOException {
		return dataIn.readFloat();
	}

	@Override
	public double readDouble() throws IOException {
		return dataIn.readDouble();
	}

	/** Needs a stream that supports mark and reset. */
	@Override
	public byte peekByte() throws IOException {
		// A read limit of 1 is enough because only one byte is read before reset.
		dataIn.mark(1);
		// At the end of the stream this throws EOFException, and reset is never reached.
		byte b = dataIn.readByte();
		// Returns the stream to the mark, so the byte is read again by the next read.
		dataIn.reset();
		return b;
	}

	@Override
	public void close() throws IOException {
		dataIn.close();
	}
}
