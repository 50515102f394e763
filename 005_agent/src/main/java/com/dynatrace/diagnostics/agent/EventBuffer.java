/*
 * Writes primitive values and strings into a native event buffer addressed by a long handle, and
 * each write may throw BufferOverflowException. putString first reserves a 4-byte length slot with
 * skipInt. It then encodes each char into bytes, packs them big-endian into an int and flushes
 * each full int with putInt. Any 1 to 3 leftover bytes go out through put, put2 or put3, and
 * fixupInt finally writes the byte count into the reserved slot.
 */
package com.dynatrace.diagnostics.agent;

public final class EventBuffer {
	public static final native void put(long curBuffer, byte value) throws BufferOverflowException;
	public static final native void put2(long curBuffer, byte value1, byte value2) throws BufferOverflowException;
	public static final native void put3(long curBuffer, byte value1, byte value2, byte value3) throws BufferOverflowException;
	public static final native void putShort(long curBuffer, short value) throws BufferOverflowException;
	public static final native void putChar(long curBuffer, char value) throws BufferOverflowException;
	public static final native void putCharChar(long curBuffer, char value1, char value2) throws BufferOverflowException;
	public static final native void putInt(long curBuffer, int value) throws BufferOverflowException;
	public static final native void putInt2(long curBuffer, int value1, int value2) throws BufferOverflowException;
	public static final native void putInt3(long curBuffer, int value1, int value2, int value3) throws BufferOverflowException;
	public static final native void putLong(long curBuffer, long value) throws BufferOverflowException;
	public static final native void putLong2(long curBuffer, long value1, long value2) throws BufferOverflowException;
	public static final native void putFloat(long curBuffer, float value) throws BufferOverflowException;
	public static final native void putDouble(long curBuffer, double value) throws BufferOverflowException;
	public static final native void skip(long curBuffer, int length) throws BufferOverflowException;
	private static final native long skipInt(long curBuffer) throws BufferOverflowException;
	private static final native void fixupInt(long fixupPos, int value) throws BufferOverflowException;

	public static void putString(long curBuffer, String string, short maxLength) throws BufferOverflowException {
		if (string == null) {
			putInt(curBuffer, -1);
		} else {
			// maxLength limits chars, not encoded bytes, so the byte count can reach three times
			// len.
			final int len = Math.min(string.length(), maxLength);
			if (len == 0) {
				putInt(curBuffer, 0);
			} else {
				// The byte count is only known after encoding, so a placeholder is reserved here
				// and patched by fixupInt.
				long fixupPos = skipInt(curBuffer);
				// shiftBy drops by 8 before each byte is placed, so the first byte of every int
				// lands in bits 24-31.
				int size = 0, value = 0, shiftBy = 4*8;

				for(int i=0; i<len; i++) {
					final char c = string.charAt(i);
					shiftBy -= 8;
					// Char 0 falls outside this range and takes the two-byte branch, giving 0xC0
					// 0x80.
					if ((c >= 0x0001) && (c <= 0x007F)) {
						size++;
						value |= (c << shiftBy);
					} else if (c > 0x07FF) {
						size += 3;

						value |= (0xE0 | ((c >> 12) & 0x0F)) << shiftBy;
						// A full int is flushed between bytes of one char, so a multi-byte char
						// can span two ints.
						if (shiftBy == 0) {
							putInt(curBuffer, value);
							value = 0;
							shiftBy = 4*8;
						}
						shiftBy -= 8;

						value |= (0x80 | ((c >> 6) & 0x3F)) << shiftBy;
						if (shiftBy == 0) {
							putInt(curBuffer, value);
							value = 0;
							shiftBy = 4*8;
						}
						shiftBy -= 8;

						value |= (0x80 | ((c >> 0) & 0x3F)) << shiftBy;
					} else {
						size += 2;
						value |= (0xc0 | ((c >> 6) & 0x1F)) << shiftBy;
						if (shiftBy == 0) {
							putInt(curBuffer, value);
							value = 0;
							shiftBy = 4*8;
						}
						shiftBy -= 8;

						value |= (0x80 | ((c >> 0) & 0x3F)) << shiftBy;
					}
					if (shiftBy == 0) {
						putInt(curBuffer, value);
						value = 0;
						shiftBy = 4*8;
					}
				}

				// shiftBy 24, 16 or 8 leaves 1, 2 or 3 pending bytes, and 32 leaves none. For
				// example, "aé" packs 0x61, 0xC3, 0xA9, ends at shiftBy 8, goes through put3 and
				// fixes up a size of 3.
				switch(shiftBy) {
				case 3*8:
					put(curBuffer, (byte)((value & 0xFF000000) >>> 24));
					break;
				case 2*8:
					put2(curBuffer, (byte)((value & 0xFF000000) >>> 24), (byte)((value & 0x00FF0000) >> 16));
					break;
				case 1*8:
					put3(curBuffer, (byte)((value & 0xFF000000) >>> 24), (byte)((value & 0x00FF0000) >> 16), (byte)((value & 0x0000FF00) >> 8));
					break;
				}
				fixupInt(fixupPos, size);
			}
		}
	}

	public static final void putString(long curBuffer, String string) throws BufferOverflowException {
		putString(curBuffer, string, Short.MAX_VALUE);
	}
}
