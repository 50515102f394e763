package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;

/**
 * Reads servlet request values that measures name as their servlet argument.
 */
final class ServletArgumentResolver {

	private static final String COOKIE_HEADER = "Cookie";

	private ServletArgumentResolver() {
	}

	/**
	 * @return the value of the named cookie in the request's cookie headers (name=value pairs
	 *         separated by ';'), or null when the request sends no such cookie
	 */
	static String getCookieValue(ServletNodeAttachment attachment, String cookieName) {
		String[] headers = attachment.getRequestHeaders(COOKIE_HEADER);
		if (headers == null || cookieName == null) {
			return null;
		}
		for (String header : headers) {
			if (header == null) {
				continue;
			}
			for (String cookie : header.split(";")) {
				int eq = cookie.indexOf('=');
				if (eq >= 0 && cookie.substring(0, eq).trim().equals(cookieName)) {
					return cookie.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}
}
