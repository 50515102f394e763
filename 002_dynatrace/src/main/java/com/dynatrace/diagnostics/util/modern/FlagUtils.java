package com.dynatrace.diagnostics.util.modern;

/**
 * Utility functions for easier flag handling
 * 
 * 
 */
public class FlagUtils {
	/**
	 * Functions to set or clear or check a certain flag.
	 */

	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-7]
	 * @param isSet
	 *        flag value to set
	 * @return updated flag state
	 */
	public static byte setFlag(byte flag, int bit, boolean isSet) {
		// Bits count from the least significant one: bit 0 is value 1 and bit 3 is value 8, so
		// setFlag((byte) 0, 3) returns 8.
		if (isSet) {
			return setFlag(flag, bit);
		} else {
			return clearFlag(flag, bit);
		}
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-7]
	 * @return updated flag state
	 */
	public static byte setFlag(byte flag, int bit) {
		// Assertions run only with -ea. Without them the int shift uses the count modulo 32, and
		// the result is narrowed to a byte: bit 8 gives 256, whose low byte is 0, so the flag is
		// left unchanged.
		assert bit >= 0 && bit < 8;

		/** or the flag bit in the flag bitfield **/
		flag |= 1 << bit;

		return flag;
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-7]
	 * @return updated flag state
	 */
	public static byte clearFlag(byte flag, int bit) {
		// Bit 7 is the sign bit, and clearing it on (byte) 0x80 yields 0. The cast back to byte
		// discards the upper ones of the mask.
		assert bit >= 0 && bit < 8;

		/** and not the flag bit in the flag bitfield **/
		return (byte) (flag & ~(1 << bit));
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-7]
	 * @return true if flag is set
	 */
	public static boolean isFlagSet(byte flag, int bit) {
		// The byte is sign-extended to int before masking. The low eight bits are unchanged, so
		// bit 7 reads correctly for negative values.
		assert bit >= 0 && bit < 8;

		/** check whether the flag is set **/
		return ((flag & (1 << bit)) != 0);
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-15]
	 * @param isSet
	 *        flag value to set
	 * @return updated flag state
	 */
	public static short setFlag(short flag, int bit, boolean isSet) {
		if (isSet) {
			return setFlag(flag, bit);
		} else {
			return clearFlag(flag, bit);
		}
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-15]
	 * @return updated flag state
	 */
	public static short setFlag(short flag, int bit) {
		assert bit >= 0 && bit < 16;

		/** or the flag bit in the flag bitfield **/
		flag |= 1 << bit;

		return flag;
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-15]
	 * @return updated flag state
	 */
	public static short clearFlag(short flag, int bit) {
		assert bit >= 0 && bit < 16;

		/** and not the flag bit in the flag bitfield **/
		return (short) (flag & ~(1 << bit));
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-15]
	 * @return true if flag is set
	 */
	public static boolean isFlagSet(short flag, int bit) {
		assert bit >= 0 && bit < 16;

		/** check whether the flag is set **/
		return ((flag & (1 << bit)) != 0);
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-31]
	 * @param isSet
	 *        flag value to set
	 * @return updated flag state
	 */
	public static int setFlag(int flag, int bit, boolean isSet) {
		if (isSet) {
			return setFlag(flag, bit);
		} else {
			return clearFlag(flag, bit);
		}
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-31]
	 * @return updated flag state
	 */
	public static int setFlag(int flag, int bit) {
		assert bit >= 0 && bit < 32;

		/** or the flag bit in the flag bitfield **/
		flag |= 1 << bit;

		return flag;
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-31]
	 * @return updated flag state
	 */
	public static int clearFlag(int flag, int bit) {
		assert bit >= 0 && bit < 32;

		/** and not the flag bit in the flag bitfield **/
		return flag & ~(1 << bit);
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-31]
	 * @return true if flag is set
	 */
	public static boolean isFlagSet(int flag, int bit) {
		// Testing against zero rather than for a positive result keeps bit 31 working, since 1 <<
		// 31 is Integer.MIN_VALUE.
		assert bit >= 0 && bit < 32;

		/** check whether the flag is set **/
		return ((flag & (1 << bit)) != 0);
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-63]
	 * @param isSet
	 *        flag value to set
	 * @return updated flag state
	 */
	public static long setFlag(long flag, int bit, boolean isSet) {
		if (isSet) {
			return setFlag(flag, bit);
		} else {
			return clearFlag(flag, bit);
		}
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-63]
	 * @return updated flag state
	 */
	public static long setFlag(long flag, int bit) {
		// 1L is required here. An int shift uses the count modulo 32, so 1 << 40 would give 256
		// and touch bit 8 instead.
		assert bit >= 0 && bit < 64;

		/** or the flag bit in the flag bitfield **/
		flag |= 1L << bit;

		return flag;
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-63]
	 * 
	 * @return updated flag state
	 */
	public static long clearFlag(long flag, int bit) {
		assert bit >= 0 && bit < 64;

		/** and not the flag bit in the flag bitfield **/
		return flag & ~(1L << bit);
	}



	/**
	 * @param flag
	 *        the current flag state
	 * @param bit
	 *        flag number in range [0-63]
	 * 
	 * @return true if flag is set
	 */
	public static boolean isFlagSet(long flag, int bit) {
		assert bit >= 0 && bit < 64;

		/** check whether the flag is set **/
		return ((flag & (1L << bit)) != 0);
	}
}
