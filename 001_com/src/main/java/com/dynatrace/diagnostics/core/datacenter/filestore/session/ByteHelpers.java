/*
 * Static helpers that pack the ASCII bytes of a short signature string into a long. Each byte is
 * shifted left eight bits further than the one before and ORed in.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

public final class ByteHelpers {

	private ByteHelpers(){
	}
	
	public static long stringSignatureToLong(String s) {
		return bytesToLong(getAsciiBytes(s));
	}

	public static byte[] getAsciiBytes(String s) {
		try {
			return s.getBytes("ASCII");
		} catch (Exception e) { // NOSONAR
			// Any exception yields null instead of propagating, and bytesToLong would then throw a
			// NullPointerException on value.length.
			return null;
		}
	}

	public static long bytesToLong(byte[] value) {
		// At most eight bytes fit in a long; this check only runs when assertions are enabled.
		assert (value.length <= 8);
		long l = 0;
		for (int i = 0; i < value.length; i++) {
			l |= (value[i] << (i * 8));
		}
		return l;
	}
	
}
