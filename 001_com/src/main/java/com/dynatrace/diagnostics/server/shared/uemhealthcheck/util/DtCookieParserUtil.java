package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception.DtCookieHeaderException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.Base64;

/**
 * Utility for parsing content of dtCookie Http header
 * 
 */

public class DtCookieParserUtil {

	/**
	 * dtCookie consists of application name and injection states per
	 * application. If no error, then result {@link DtCookie} consists of
	 * application name and the injection states as numbers
	 * 
	 */
	public static class DtCookie {
		String applicationName;

		Map<String, Integer> injectionStates = new HashMap<String, Integer>();

		public DtCookie(String applicationName) {
			this.applicationName = applicationName;
		}

		/**
		 * A value must be a decimal integer, or the whole header is rejected with the parse error
		 * as cause. A repeated key keeps the last value.
		 */
		private void addInjectionState(String property, String value,
				Header header) throws DtCookieHeaderException {
			try {
				int valueAsInt = Integer.parseInt(value);
				injectionStates.put(property, valueAsInt);
			} catch (NumberFormatException e) {
				throw new DtCookieHeaderException(header, e);
			}
		}

		/**
		 * Returns injection state for the given application If no injection
		 * state found, than maybe cookie contains url-encoded key
		 * 
		 */
		public Integer getInjectionState(Application app) {

			String key = getApplicationKey(app);
			Integer state = injectionStates.get(key);
			// Tries the raw key first, then its UTF-8 URL-encoded form. Returns null when neither
			// key is present.
			if (state == null)
				try {
					state = injectionStates.get(URLEncoder.encode(key, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			return state;
		}

		/**
		 * Returns application name used as key in the Application list of
		 * dtCookie
		 * 
		 * 
		 */
		private String getApplicationKey(Application app) {
			// The default application always maps to _default. Other names double every
			// underscore, so my_app becomes my__app and a non-default app named _default becomes
			// __default.
			if (app.isDefault())
				return "_default";
			return app.getName().replaceAll("_", "__");
		}
	}

	/**
	 * Parses value of 'Set-Cookie' HTTP header that contains dtCookie
	 * 
	 */
	public static DtCookie parseCookieHeader(Header cookieHeader)
			throws DtCookieHeaderException {

		String dtCookieValue = findDtCookieValue(cookieHeader);

		// Exactly one '|' is expected: name|encoded states. split drops trailing empty parts, so
		// "x|" is rejected as well.
		String[] dtCookieStr = dtCookieValue.split("\\|");
		if (dtCookieStr.length != 2)
			throw new DtCookieHeaderException(cookieHeader);

		// The first part still starts with "dtCookie=", because findDtCookieValue returns the
		// whole token.
		DtCookie dtCookie = new DtCookie(dtCookieStr[0]);
		String deobfuscatedStates = deobfuscateApplListStr(dtCookieStr[1]);

		String[] injectionStates = deobfuscatedStates.split("\\|");
		// The decoded text must be key|value pairs, at least one pair. Example: a|1|b|2 gives a=1
		// and b=2; a|1|b is rejected.
		if (injectionStates.length < 2 || injectionStates.length % 2 != 0)
			throw new DtCookieHeaderException(cookieHeader);

		for (int i = 0; i < injectionStates.length; i += 2) {
			String restoredKey = injectionStates[i];
			String value = injectionStates[i + 1];
			dtCookie.addInjectionState(restoredKey, value, cookieHeader);
		}
		return dtCookie;
	}

	/**
	 * Reads value of 'Set-Cookie' HTTP header and returns the content of
	 * dtCookie
	 * 
	 */
	private static String findDtCookieValue(Header cookieHeader)
			throws DtCookieHeaderException {

		// A missing or empty header is always an error, never a null result.
		if (cookieHeader == null || TextUtils.isNullOrEmpty(cookieHeader.getValue()))
			throw new DtCookieHeaderException(cookieHeader);

		// split by either ",", ";" or "whitespace"
		String[] strings = cookieHeader.getValue().split("[\\s,;]+");

		// The first token that starts with dtCookie, in any case, wins.
		for (String string : strings)
			if (StringUtils.startsWithIgnoreCase(string,
					HealthCheckConstants.COOKIE_SESSION)) {
				return string;
			}
		throw new DtCookieHeaderException(cookieHeader);
	}

	// ---------------------------------------------------------------
	// Obfuscation and deobfuscation utility functions
	// ---------------------------------------------------------------

	public static String obfuscateApplListStr(String dataStr) {
		// Returns Base64 of the UTF-8 bytes with trailing '=' removed. Example: "ab" encodes to
		// "YWI=" and is returned as "YWI". Null throws; empty returns empty.
		if (dataStr == null) {
			throw new IllegalArgumentException(
					"obfuscateApplListStr() called with null dataStr.");
		}
		if (dataStr.length() == 0) {
			return "";
		}

		byte[] dataBytes;
		try {
			dataBytes = dataStr.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// this should not ever happen
			throw new RuntimeException(
					"Unexpected: The UTF-8 Charset is not available.", ex);
		}

		byte[] base64Bytes = Base64.encodeBase64(dataBytes);

		// strip trailing padding characters
		int len = base64Bytes.length;
		// After the loop, len is the index of the last byte that is not '=', or -1 if every byte
		// is '='.
		for (--len; 0 <= len; --len) {
			if (base64Bytes[len] != '=') {
				break;
			}
		}
		// create String
		String base64Str = new String(base64Bytes, 0, len + 1);

		return base64Str;
	}

	public static String deobfuscateApplListStr(String base64Str) {
		if (base64Str == null) {
			throw new IllegalArgumentException(
					"deobfuscateApplListStr() called with null base64Str.");
		}
		// Empty input gives empty output; parseCookieHeader then rejects it as fewer than one
		// pair.
		if (base64Str.length() == 0) {
			return "";
		}

		// restore trailing padding characters
		int len = base64Str.length();
		// Restores padding to a multiple of four. A length of 3 gets one '=', 2 gets two, and a
		// multiple of 4 gets none.
		int pad = len + 3;
		base64Str += "===".substring(0, 3 - (pad % 4));

		byte[] base64Bytes = base64Str.getBytes();
		byte[] dataBytes = Base64.decodeBase64(base64Bytes);

		String dataStr;
		try {
			dataStr = new String(dataBytes, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// this should not ever happen
			throw new RuntimeException(
					"Unexpected: The UTF-8 Charset is not available.", ex);
		}

		return dataStr;
	}
}
