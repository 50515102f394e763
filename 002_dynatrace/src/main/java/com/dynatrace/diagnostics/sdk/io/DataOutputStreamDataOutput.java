/*
 * Adapts a java.io.DataOutputStream to the DataOutput interface. Each primitive and byte-array
 * write is forwarded unchanged, so values come out big-endian, as DataOutputStream writes them.
 * Variable-length ints are encoded through DataIOUtil.putVarInt into a reused scratch array.
 * ByteBuffer writes are accepted only when the buffer has a backing array, and no random access is
 * offered.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class DataOutputStreamDataOutput implements DataOutput {

    private final DataOutputStream dataOut;
    private final IoStats ioStats;
    /**
     * Scratch space for writeVarInt, reused by every call; five bytes is the longest encoding
     * putVarInt produces.
     */
    private final byte[] varInts = new byte[5]; 

    /**
     * Takes the statistics object from the stream itself.
     */
    public DataOutputStreamDataOutput(IoStatsAwareOutputStream outputStream) {
        this(outputStream, outputStream.getIoStats());
    }

    public DataOutputStreamDataOutput(OutputStream outputStream, IoStats ioStats) {
        if (outputStream == null) {
            throw new IllegalArgumentException("outputStream must not be null");
        }
        this.ioStats = ioStats;
        dataOut = new DataOutputStream(outputStream);
    }

    public void write(byte[] b) throws IOException {
        writeInternally(b);
    }

    private void writeInternally(byte[] b) throws IOException {
        dataOut.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        writeInternally(b, off, len);
    }

    private void writeInternally(byte[] b, int off, int len) throws IOException {
        dataOut.write(b, off, len);
    }

    public void writeByte(byte b) throws IOException{
        dataOut.writeByte(b);
    }

    public void writeBoolean(boolean b) throws IOException {
        dataOut.writeBoolean(b);
    }

    public void writeShort(short s) throws IOException{
        dataOut.writeShort(s);
    }

    public void writeChar(char c) throws IOException {
        dataOut.writeChar(c);
    }

    public void writeInt(int i) throws IOException{
        dataOut.writeInt(i);
    }

    @Override
    public void writeVarInt(int val) throws IOException {
        // Example: val 64 zigzags to 128, which needs two bytes, written as 0x80 then 0x01;
        // write(int) emits only the low byte of each element.
        int size = DataIOUtil.putVarInt(varInts, val);
        for(int i=0; i<size; ++i ){
            dataOut.write(varInts[i]);
        }
    }

    public void writeLong(long l) throws IOException {
        dataOut.writeLong(l);
    }

    public void writeFloat(float f) throws IOException{
        dataOut.writeFloat(f);
    }

    public void writeDouble(double d) throws IOException{
        dataOut.writeDouble(d);
    }

    public IoStats getIoStats() {
        return ioStats;
    }

    @Override
    public void flush() throws IOException {
        dataOut.flush();
    }

    @Override
    public void close() throws IOException {
        dataOut.close();
    }

	@Override
	public void write(ByteBuffer buffer) throws IOException {
		if (buffer.hasArray()) {
			// Writes from position to limit out of the backing array, adding arrayOffset for
			// sliced buffers; the buffer's own position is not advanced.
			dataOut.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
		} else {
			throw new UnsupportedOperationException("DataOutputStreamWrapper does not support writing of native buffers to the stream!");
		}
	}

	@Override
	public boolean randomAccessSupported() {
		return false;
	}

	/**
	 * Always throws, matching randomAccessSupported returning false; callers must check that
	 * first.
	 */
	@Override
	public long position() {
		throw new RuntimeException("random access not supported");
	}

}
