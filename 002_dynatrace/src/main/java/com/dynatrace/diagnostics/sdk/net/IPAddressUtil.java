package com.dynatrace.diagnostics.sdk.net;

import com.google.common.net.InetAddresses;

/**
 * Reads IP address literals without asking a name service.
 */
public final class IPAddressUtil {

	private IPAddressUtil() {
	}

	/**
	 * The bytes of an IPv4 (4 bytes) or IPv6 (16 bytes) address literal; null if the text is no
	 * address literal (for instance a host name).
	 */
	public static byte[] textToNumericFormat(String text) {
		if (text == null) {
			return null;
		}
		String literal = text.trim();
		if (literal.startsWith("[") && literal.endsWith("]")) {
			literal = literal.substring(1, literal.length() - 1);
		}
		if (!InetAddresses.isInetAddress(literal)) {
			return null;
		}
		return InetAddresses.forString(literal).getAddress();
	}
}
