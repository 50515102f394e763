package com.dynatrace.diagnostics.browser.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests and hex strings of byte arrays.
 */
public class BinaryUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static byte[] getMD5(byte[] data) {
		return digest("MD5", data);
	}

	public static byte[] getSHA1(byte[] data) {
		return digest("SHA-1", data);
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			// every JVM has MD5 and SHA-1
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return two lower-case hex digits per byte
	 */
	public static String byteArrayToHexString(byte[] data) {
		char[] res = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			res[2 * i] = HEX[(data[i] >> 4) & 0xF];
			res[2 * i + 1] = HEX[data[i] & 0xF];
		}
		return new String(res);
	}
}
