/*
 * Leaves fixed-width reads to subclasses and builds the variable-length integer reads on readByte:
 * each byte carries 7 bits, lowest group first, with the sign bit as the continuation flag, and
 * the collected value is zigzag-decoded into a signed number.
 */
package com.dynatrace.diagnostics.util.interfaces;

import java.io.IOException;

/**
 * Default implementation for DataInput with default methods
 **/
public abstract class AbstractDataInput implements DataInputInterface {

    @Override
    public abstract void read(byte[] b) throws IOException;

    @Override
    public abstract void read(byte[] b, int off, int len) throws IOException;

    @Override
    public abstract byte readByte() throws IOException;

    @Override
    public abstract boolean readBoolean() throws IOException;

    @Override
    public abstract short readShort() throws IOException;

	public abstract char readChar() throws IOException;

    @Override
    public abstract int readInt() throws IOException;

    @Override
    public abstract long readLong() throws IOException;

	public abstract float readFloat() throws IOException;
	
	public abstract double readDouble() throws IOException;
	
	public abstract byte peekByte() throws IOException;


	/**
	 * Reads at most 5 bytes; the fifth is shifted by 28 unmasked and must be non-negative.
	 * Example: 0x96 0x01 gives 22 | 1 << 7 = 150, and zigzag (150 >>> 1) ^ -0 = 75; a single 0x03
	 * gives 1 ^ -1 = -2.
	 */
	@Override
    public int readVarInt() throws IOException {
        byte b;
        int result = 0;
        b = readByte();
        result = b & 0x7F;
        if (b < 0) {
            b = readByte();
            result |= (b & 0x7F) << 7;
            if (b < 0) {
                b = readByte();
                result |= (b & 0x7F) << 14;
                if (b < 0) {
                    b = readByte();
                    result |= (b & 0x7F) << 21;
                    if (b < 0) {
                        b = readByte();
                        result |= b << 28;
                        if (b < 0) {
                            throw new IOException("Could not decode varInt");
                        }
                    }
                }
            }
        }
        return (result >>> 1) ^ -(result & 1);
    }

    @Override
    public long readVarLong() throws IOException {
        long result = 0;
        byte b;
        // Shifts run 0, 7, ..., 63, so up to 10 bytes are read before giving up.
        for (int s = 0; s < 64; s += 7) {
            b = readByte();
            result |= ((long) (b & 0x7F)) << s;

            if (b >= 0) {
                return (result >>> 1) ^ -(result & 1L);
            }
        }
        throw new IOException("Could not decode varLong");
    }


}
