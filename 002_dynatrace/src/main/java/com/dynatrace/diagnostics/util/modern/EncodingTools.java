package com.dynatrace.diagnostics.util.modern;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.Validate;

/**
 * The 'EncodingTools' class provides several convenience methods for encoding, de-coding and other transformation
 * operations on data
 * 
 * 
 */
public class EncodingTools {

	// constants
	private static final String UTF_8 = "UTF-8";
	// class variables
	private static Logger log = Logger.getLogger(EncodingTools.class.getName());

	// static methods
	/**
	 * Generates a MD5 hash value from the passed byte array data.
	 * 
	 * @param data
	 *            The data to generate a MD5 hash value for
	 * @return The MD5 hash value for the passed data, if the MD5 message digest is not available, the passed data is
	 *         returned as is
	 */
	private static byte[] generateMD5Hash(byte[] data) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// The MD5 digest is always 16 bytes.
			return messageDigest.digest(data); // 128 bits
		} catch (NoSuchAlgorithmException e) {
			log.log(Level.SEVERE, "Unable to generate MD5 hash, continue with source data");
			// When MD5 is unavailable the input is returned unchanged, so callers cannot rely on a
			// 16-byte result.
			return data;
		}
	}

	/**
	 * Returns the MD5 hash value of this string in a specific encoding
	 * 
	 * @param data
	 *            The string to calculate the MD5 hash value for
	 * @param charSet
	 *            the encoding to use for the MD5 conversion
	 * @return The MD5 hash value for the passed string, if anything fails the hash value for the raw bytes (no specific
	 *         encoding) of the passed string is returned
	 */
	public static byte[] generateMD5Hash(String data, String charSet) {
		try {
			return generateMD5Hash(data.getBytes(charSet));
		} catch (Exception e) {
			log.log(Level.SEVERE, "Unable to convert string to " + charSet);
			// The fallback uses the JVM default charset, so the hash can differ between platforms.
			return generateMD5Hash(data.getBytes());
		}
	}

	/**
	 * Decodes the passed byte array from base64 to byte []
	 * 
	 * @return byte[] with base64 de-coded string data
	 */
	public static byte[] decodeBase64(byte[] data) {
		return Base64.decodeBase64(data);
	}

	/**
	 * Encodes the passed byte array from byte[] to base64
	 * 
	 * @return byte[] with base64 encoded data
	 */
	public static byte[] encodeBase64(byte[] data) {
		return Base64.encodeBase64(data);
	}

	/**
	 * Apply base64 encoding to the passed String using UTF-8 encoding
	 * 
	 * @return always the interned String in base64 encoding or an empty string
	 * @throws UnsupportedEncodingException
	 */
	public static String encodeBase64(final String toEnc) throws UnsupportedEncodingException {
		Validate.notNull(toEnc, "The passed string to encode is not allowed to be null");
		// The result is interned, so equal encodings share one String instance.
		return new String(encodeBase64(toEnc.getBytes(UTF_8)), UTF_8).intern();
	}

	/**
	 * Apply base64 decoding to the passed String using UTF-8 encoding
	 * 
	 * @param base64
	 *            The String to be decoded from base64 string to a String
	 * @return Always the interned String in base64 decoded form or an empty String
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeBase64(final String base64) throws UnsupportedEncodingException {
		Validate.notNull(base64, "The passed base64 string is not allowed to be null");
		return new String(decodeBase64(base64.getBytes(UTF_8)), UTF_8).intern();
	}

	public static String encodeIntArray2CompressedBase64String(int[] ints) throws IOException {
		assert null != ints;
		// Each int takes 4 big-endian bytes before compression, e.g. {1, 256} becomes 00 00 00 01
		// 00 00 01 00.
		byte[] bytes = new byte[ints.length * 4];
		int byteIdx = 0;
		byte[] byteBuffer = new byte[4];
		for (int t = 0; t < ints.length; t++) {
			byte[] curBytes = int2ByteArray(ints[t], byteBuffer);
			System.arraycopy(curBytes, 0, bytes, byteIdx, 4);
			byteIdx += 4;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(bos);
		try {
			zip.write(bytes);
			// finish() writes the gzip trailer. Without it the decoder would see an incomplete stream.
			zip.finish();
			zip.flush();
		} finally {
			zip.close();
		}

		byte[] zippedBytes = bos.toByteArray();

		final byte[] base64 = encodeBase64(zippedBytes);
		// Base64 output is plain ASCII, so decoding it as UTF-8 loses nothing.
		return new String(base64, Charset.forName("utf-8"));
	}

	public static int[] decodeCompressedBase64String2IntArray(String base64String) throws IOException {
		assert null != base64String;
		byte[] rawBytes = base64String.getBytes(Charset.forName("utf-8"));
		byte[] decodedBytes = EncodingTools.decodeBase64(rawBytes);

		// The buffer starts at the compressed size. Whenever a read does not fit, it grows to the
		// needed length plus 10000.
		byte[] unzippedTemp = new byte[decodedBytes.length];
		ByteArrayInputStream bis = new ByteArrayInputStream(decodedBytes);
		int unzippedBytesIdx = 0;
		GZIPInputStream zip = new GZIPInputStream(bis);
		try {
			// The loop relies on available() returning 0 once the end of the gzip stream has been
			// reached.
			while (zip.available() != 0) {
				final byte[] buf = new byte[5000];
				int numBytes = zip.read(buf);
				if (numBytes > 0) {

					// if there is not enough space in the "unzippedTemp" array ->
					// enlarge it
					if (unzippedTemp.length < unzippedBytesIdx + numBytes) {
						final byte[] temp = new byte[unzippedBytesIdx + numBytes + 10000];
						System.arraycopy(unzippedTemp, 0, temp, 0, unzippedTemp.length);
						unzippedTemp = temp;
					}

					System.arraycopy(buf, 0, unzippedTemp, unzippedBytesIdx, numBytes);
					unzippedBytesIdx += numBytes;
				}
			}
		} finally {
			zip.close();
		}
		// have to copy final bytes to another array :( -> output buffer has not enough bytes ...
		byte[] unzippedBytes = new byte[unzippedBytesIdx];
		System.arraycopy(unzippedTemp, 0, unzippedBytes, 0, unzippedBytesIdx);

		int destIdx = 0;
		// The input must come from encodeIntArray2CompressedBase64String, which always writes
		// whole 4-byte groups.
		assert unzippedBytes.length % 4 == 0;
		int[] dest = new int[unzippedBytes.length / 4];
		byte[] byteBuffer = new byte[4];
		for (int t = 0; t < unzippedBytes.length; t += 4) {
			System.arraycopy(unzippedBytes, t, byteBuffer, 0, 4);
			dest[destIdx++] = byteArray2int(byteBuffer);
		}
		return dest;
	}

	public static byte[] int2ByteArray(int val, byte[] ba) {
		// Each masked byte is shifted down and the cast keeps the low 8 bits. 0x12345678 gives 12
		// 34 56 78. The passed array must hold at least 4 bytes and is returned filled.
		ba[0] = (byte) ((val & 0xFF000000) >> 24);
		ba[1] = (byte) ((val & 0x00FF0000) >> 16);
		ba[2] = (byte) ((val & 0x0000FF00) >> 8);
		ba[3] = (byte) (val & 0x000000FF);
		return ba;
	}

	public static int byteArray2int(byte[] bytes) {
		// The & 0xFF undoes the sign extension of each byte. This is the inverse of int2ByteArray.
		return ((bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF);
	}
}
