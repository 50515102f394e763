package com.dynatrace.diagnostics.util.http;

import java.util.Locale;

/**
 * Brings host names taken from requests (e.g. a Host header) into one form, so that the same host
 * written in different ways gives the same name, and tells whether such a name is a valid DNS host
 * name.
 */
public final class HostNameNormalizer {

	private static final int MAX_HOST_NAME_LENGTH = 253;
	private static final int MAX_LABEL_LENGTH = 63;

	private HostNameNormalizer() {
	}

	/**
	 * Trims the name, drops a port (":8080") and a trailing dot, and lower-cases it.
	 * Example: " WWW.Example.COM.:8080 " gives "www.example.com". Null stays null.
	 */
	public static String normalizeHostName(String hostName) {
		if (hostName == null) {
			return null;
		}
		String name = hostName.trim();
		int colon = name.indexOf(':');
		// one colon separates a port; more colons make an IPv6 literal, which is kept as it is
		if (colon >= 0 && colon == name.lastIndexOf(':')) {
			name = name.substring(0, colon);
		}
		while (name.endsWith(".")) {
			name = name.substring(0, name.length() - 1);
		}
		return name.toLowerCase(Locale.ROOT);
	}

	/**
	 * True for a DNS host name: at most 253 characters in dot-separated labels of 1 to 63 letters,
	 * digits and hyphens, no label starting or ending with a hyphen, and not an IP address (whose
	 * labels are all digits).
	 */
	public static boolean validateHostName(String hostName) {
		if (hostName == null || hostName.isEmpty() || hostName.length() > MAX_HOST_NAME_LENGTH) {
			return false;
		}
		boolean allNumeric = true;
		for (String label : hostName.split("\\.", -1)) {
			if (label.isEmpty() || label.length() > MAX_LABEL_LENGTH || label.charAt(0) == '-' || label.charAt(label.length() - 1) == '-') {
				return false;
			}
			for (int i = 0; i < label.length(); i++) {
				char c = label.charAt(i);
				boolean digit = c >= '0' && c <= '9';
				if (!digit && !(c >= 'a' && c <= 'z') && !(c >= 'A' && c <= 'Z') && c != '-') {
					return false;
				}
				if (!digit) {
					allNumeric = false;
				}
			}
		}
		return !allNumeric;
	}
}
