/*
 * Adapts a plain OutputStream to DataOutput by wrapping it in a java.io.DataOutputStream, so
 * fixed-width values go out big-endian. Variable-length ints are encoded by DataIOUtil.putVarInt
 * into a per-instance scratch array and then copied out byte by byte. The IoStats object is only
 * stored and handed back; nothing here updates it. Random access is not offered:
 * randomAccessSupported returns false and position throws.
 */
package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.sdk.io.streams.IoStatsAwareOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class DataOutputStreamDataOutput implements DataOutput {

	private final IoStats ioStats;
	private final DataOutputStream dataOut;
	/**
	 * Five bytes is the longest encoding putVarUInt0 produces; writeVarInt reuses this array on
	 * each call, so calls on one instance must not overlap.
	 */
	private final byte[] varInts = new byte[5];

	public DataOutputStreamDataOutput(final IoStatsAwareOutputStream outputStream) {
		// The stats come from the stream itself, so they describe the same bytes this writer
		// sends.
		this(outputStream, outputStream.getIoStats());
	}

	public DataOutputStreamDataOutput(final OutputStream outputStream, final IoStats ioStats) {
		if (outputStream == null) {
			throw new IllegalArgumentException("outputStream must not be null");
		}
		// Not null-checked, so getIoStats returns whatever was passed, null included.
		this.ioStats = ioStats;
		this.dataOut = new DataOutputStream(outputStream);
	}

	@Override
	public void write(final byte[] b) throws IOException {
		writeInternally(b);
	}

	private void writeInternally(final byte[] b) throws IOException {
		dataOut.write(b);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		writeInternally(b, off, len);
	}

	private void writeInternally(final byte[] b, final int off, final int len) throws IOException {
		dataOut.write(b, off, len);
	}

	@Override
	public void writeByte(final byte b) throws IOException {
		this.dataOut.writeByte(b);
	}

	@Override
	public void writeBoolean(final boolean b) throws IOException {
		this.dataOut.writeBoolean(b);
	}

	@Override
	public void writeShort(final short s) throws IOException {
		this.dataOut.writeShort(s);
	}

	@Override
	public void writeChar(final char c) throws IOException {
		this.dataOut.writeChar(c);
	}

	@Override
	public void writeInt(final int i) throws IOException {
		this.dataOut.writeInt(i);
	}
	
	@Override
	public void writeVarInt(final int val) throws IOException {
	    // Zig-zag first puts the sign in the low bit: -1 becomes 1 and fits one byte, while -65
	    // becomes 129 and is written as 0x81 0x01.
	    int size = DataIOUtil.putVarInt(varInts, val);
	    for (int i = 0; i < size; i++) {
	    	// Only the first size bytes are sent; later slots may still hold bytes from an earlier
	    	// call.
	    	dataOut.write(varInts[i]);
	    }
	}

	@Override
	public void writeLong(final long l) throws IOException {
		this.dataOut.writeLong(l);
	}

	@Override
	public void writeFloat(final float f) throws IOException {
		this.dataOut.writeFloat(f);
	}

	@Override
	public void writeDouble(final double d) throws IOException {
		this.dataOut.writeDouble(d);
	}

	@Override
	public IoStats getIoStats() {
		return this.ioStats;
	}

	@Override
	public void flush() throws IOException {
		this.dataOut.flush();
	}

	@Override
	public void close() throws IOException {
		// DataOutputStream closes the wrapped stream too.
		this.dataOut.close();
	}

	//DataOutput
	
	@Override
	public void write(final ByteBuffer buffer) throws IOException {
		// Adding arrayOffset to position handles sliced heap buffers; the buffer's position is not
		// advanced after writing.
		if (buffer.hasArray()) {
			dataOut.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
		} else {
			throw new UnsupportedOperationException("DataOutputStreamWrapper does not support writing of native buffers to the stream!");
		}
	}

	@Override
	public boolean randomAccessSupported() {
		return false;
	}

	@Override
	public long position() {
		throw new RuntimeException("random access not supported");
	}

}
