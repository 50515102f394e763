/*
 * Reads primitive values and byte arrays from a stream, handing each fixed-size read to a
 * DataInputStream. Variable-length integers are decoded by DataIOUtil through this same object.
 * The IoStats given at construction is only handed back by getIoStats; this class does not update
 * it itself.
 */
package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.sdk.io.streams.IoStatsAwareInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads through a java.io.DataInputStream what {@link DataOutputStreamDataOutput} wrote: multi-byte
 * values are big-endian.
 */
public class DataInputStreamDataInput extends DataInput {

	private final IoStats ioStats;
	private final DataInputStream dataIn;

	public DataInputStreamDataInput(final IoStatsAwareInputStream inputStream) {
		// Takes the statistics from the counting stream itself, so getIoStats reports the bytes
		// this reader pulls through it.
		this(inputStream, inputStream.getIoStats());
	}

	public DataInputStreamDataInput(final InputStream inputStream, final IoStats ioStats) {
		// Only the stream is checked; a null IoStats is accepted and returned as is by getIoStats.
		if (inputStream == null) {
			throw new IllegalArgumentException("inputStream must not be null");
		}
		this.ioStats = ioStats;
		this.dataIn = new DataInputStream(inputStream);
	}

	@Override
	public void read(final byte[] b) throws IOException {
		// readFully blocks until the array is full and throws EOFException if the stream ends
		// first, so a read never returns a partly filled array.
		dataIn.readFully(b);
	}

	@Override
	public void read(final byte[] b, final int off, final int len) throws IOException {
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
	public int readVarInt() throws IOException {
		// Passes this instance, so decoding continues at the current position of the same stream.
		return DataIOUtil.readVarInt(this);
	}

	@Override
	public long readLong() throws IOException {
		return dataIn.readLong();
	}

	@Override
	public long readVarLong() throws IOException {
		return DataIOUtil.readVarLong(this);
	}

	@Override
	public float readFloat() throws IOException {
		return dataIn.readFloat();
	}

	@Override
	public double readDouble() throws IOException {
		return dataIn.readDouble();
	}

	@Override
	public IoStats getIoStats() {
		return ioStats;
	}

	@Override
	public void close() throws IOException {
		dataIn.close();
	}
}
