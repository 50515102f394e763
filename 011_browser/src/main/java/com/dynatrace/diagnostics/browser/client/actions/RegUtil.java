package com.dynatrace.diagnostics.browser.client.actions;

import java.lang.reflect.Method;

/**
 * Windows registry access through the registry calls the JDK's Windows preferences hold. Keys
 * are int handles as the Win32 API gives them (predefined keys such as HKEY_CURRENT_USER =
 * 0x80000001 included), strings are written as REG_SZ. Off Windows, or where the JVM does not
 * open java.util.prefs to this code, every call throws.
 */
final class RegUtil {

	private static final int ERROR_SUCCESS = 0;

	private RegUtil() {
	}

	/**
	 * @return the opened key's handle and the error code; the handle is 0 when the open failed
	 */
	static int[] RegOpenKey(int hKey, String subKey, int securityMask) throws Exception {
		long[] result = (long[]) call("WindowsRegOpenKey", new Class<?>[] { long.class, byte[].class, int.class },
				toHandle(hKey), toCString(subKey), securityMask);
		int error = (int) result[1];
		return new int[] { error == ERROR_SUCCESS ? (int) result[0] : 0, error };
	}

	static int RegCloseKey(int hKey) throws Exception {
		return (Integer) call("WindowsRegCloseKey", new Class<?>[] { long.class }, toHandle(hKey));
	}

	/**
	 * @return the error code, 0 on success
	 */
	static int RegSetValueEx(int hKey, String valueName, String value) throws Exception {
		return (Integer) call("WindowsRegSetValueEx", new Class<?>[] { long.class, byte[].class, byte[].class },
				toHandle(hKey), toCString(valueName), toCString(value));
	}

	/**
	 * @return the string value, <code>null</code> if the key holds no such value
	 */
	static String RegQueryStringValue(int hKey, String valueName) throws Exception {
		byte[] value = (byte[]) call("WindowsRegQueryValueEx", new Class<?>[] { long.class, byte[].class },
				toHandle(hKey), toCString(valueName));
		if (value == null) {
			return null;
		}
		int length = value.length;
		// the registry gives the value with its terminating zero
		while (length > 0 && value[length - 1] == 0) {
			length--;
		}
		return new String(value, 0, length, "ISO-8859-1");
	}

	/** Handles are unsigned 32-bit values, so a predefined key such as 0x80000001 stays positive. */
	private static long toHandle(int hKey) {
		return hKey & 0xFFFFFFFFL;
	}

	private static byte[] toCString(String s) {
		byte[] result = new byte[s.length() + 1];
		for (int i = 0; i < s.length(); i++) {
			result[i] = (byte) s.charAt(i);
		}
		return result;
	}

	private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method method = Class.forName("java.util.prefs.WindowsPreferences").getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}
}
