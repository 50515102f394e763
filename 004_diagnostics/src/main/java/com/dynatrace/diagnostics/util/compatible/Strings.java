package com.dynatrace.diagnostics.util.compatible;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class Strings {

	private Strings() {
		// private c'tor
	}

	/**
	 * The first character goes into the lowest byte, e.g. "AB" gives 0x41 | 0x42 << 8 = 0x4241.
	 * Characters past the fourth are ignored.
	 */
	public static int asciiToInt(String ascii) {
		// handle null string
		if (ascii == null)
			return 0;

		// at most 4 bytes fit into an int; missing bytes count as zero
		int len = Math.min(ascii.length(), 4);

		byte[] bytes = null;
		int ret = 0;
		try {
			bytes = ascii.getBytes("ISO-8859-1");
		} catch (Exception e) {
			// can this really occur?
			throw new RuntimeException(e);
		}
		for (int i = 0; i < len; i++) {
			ret = ret | ((bytes[i] & 0xFF) << (8 * i));
		}

		return ret;
	}

	/**
	 * Inverse of asciiToInt, but the result always has 4 characters. Missing high bytes become
	 * '\0', e.g. 0x4241 gives "AB" followed by two '\0'. Values <= 0 leave all four bytes zero.
	 */
	public static String intToAscii(int value) {
		int v = value;
		byte[] bytes = new byte[4];
		int i = 0;
		while (v > 0) {
			bytes[i] = (byte) (v & (0xFF));
			v >>= 8;
			i++;
		}
		try {
			return new String(bytes, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Turns a type descriptor into source form, e.g. "[[Ljava/lang/String;" gives
	 * "java.lang.String[][]" and "[I" gives "int[]". Lowercase primitive codes are accepted too.
	 * An unknown single character gives "---".
	 */
	public static String formatSignature(String signature) {
		StringBuilder buff = new StringBuilder(signature);
		int arrayDim = 0;
		for (int index = 0; index < buff.length(); index++) {
			if (buff.charAt(index) != '[') {
				break;
			}
			arrayDim++;
		}
		buff.delete(0, arrayDim);

		if (buff.length() == 1) {
			switch (buff.charAt(0)) {
			case 'Z':
			case 'z':
				buff.replace(0, buff.length(), "boolean");
				break;
			case 'B':
			case 'b':
				buff.replace(0, buff.length(), "byte");
				break;
			case 'S':
			case 's':
				buff.replace(0, buff.length(), "short");
				break;
			case 'C':
			case 'c':
				buff.replace(0, buff.length(), "char");
				break;
			case 'I':
			case 'i':
				buff.replace(0, buff.length(), "int");
				break;
			case 'F':
			case 'f':
				buff.replace(0, buff.length(), "float");
				break;
			case 'J':
			case 'j':
				buff.replace(0, buff.length(), "long");
				break;
			case 'D':
			case 'd':
				buff.replace(0, buff.length(), "double");
				break;
			case 'V':
			case 'v':
				buff.replace(0, buff.length(), "void");
				break;
			default:
				buff.replace(0, buff.length(), "---");
				break;
			}
		} else {
			// Only strips when something lies between 'L' and ';', so "LX" is left as it is.
			if ((buff.length() > 2) && (buff.charAt(0) == 'L') && (buff.charAt(buff.length() - 1) == ';')) {
				buff.delete(0, 1);
				buff.delete(buff.length() - 1, buff.length());
			}
			// replace '/' with '.'
			for (int index = 0; index < buff.length(); index++) {
				if (buff.charAt(index) == '/') {
					buff.replace(index, index + 1, ".");
				}
			}
		}

		for (int i = 0; i < arrayDim; i++) {
			buff.append("[]");
		}

		return buff.toString();
	}

	/**
	 * Returns the given string if it has any length, else null.
	 * 
	 * @return The given string if it has any length, else null.
	 */
	public static String getNonEmptyString(String string) {
		return hasLength(string) ? string : null;
	}

	/**
	 * This only avoids detecting null and calling string.length. However, not
	 * much is gained -> avoid using hasLength where possible.
	 * 
	 * @return true if string is not null and has any length, else false
	 */
	@Deprecated
	public static boolean hasLength(CharSequence string) {
		return string != null && string.length() > 0;
	}

	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Split a string with a char delimiter (as opposed to the regex delimiter
	 * in the string version, this method does no regex evaluation)
	 */
	public static String[] split(String src, char delim) {

		// Empty parts in the middle and at the start are kept, e.g. "a,,b" gives ["a","","b"] and
		// ",a" gives ["","a"]. A trailing delimiter adds no empty part, e.g. "a," gives ["a"].
		// Null returns the shared empty array, and "" returns [""].
		if (src == null) {
			return EMPTY_STRING_ARRAY;
		} else if (src.length() == 0) {
			return new String[] { "" };
		}

		ArrayList<String> result = new ArrayList<String>();

		int idx = src.indexOf(delim);
		int lastIdx = 0;
		while (idx != -1) {
			result.add(src.substring(lastIdx, idx));
			lastIdx = idx + 1;
			if (lastIdx == src.length()) {
				idx = -1; // stop searching
			} else {
				idx = src.indexOf(delim, lastIdx);
			}
		}

		if (lastIdx < src.length()) {
			// add remaining part of string
			result.add(src.substring(lastIdx));
		}

		return result.toArray(new String[result.size()]);
	}
	
}
