/*
 * Checks strings against the written forms of IPv4 and IPv6 addresses. isIPv6Address drops a zone
 * suffix and allows at most one "::". It counts 16-bit groups, with an IPv4 tail counting as two,
 * and needs exactly eight groups without "::" or fewer with it.
 */
package com.dynatrace.diagnostics.sdk.agent.shared;

import java.util.regex.Pattern;

/**
 * Checks the textual form of IPv4 and IPv6 addresses, without name lookups.
 */
public final class InetAddressValidator {

	private static final Pattern IPV4 = Pattern.compile(
			"^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");

	/** IPv6 address whose last 32 bits are written as IPv4, e.g. ::ffff:192.0.2.1 */
	private static final Pattern IPV6_IPV4_MAPPED = Pattern.compile("^(?i)(0{1,4}:){0,5}(::)?(0{0,4}:)?ffff:(\\d{1,3}\\.){3}\\d{1,3}$");

	private InetAddressValidator() {
	}

	public static boolean isIPv4Address(String address) {
		return address != null && IPV4.matcher(address).matches();
	}

	public static boolean isIPv6Address(String address) {
		if (address == null || address.indexOf(':') < 0) {
			return false;
		}
		String a = address;
		int zone = a.indexOf('%');
		if (zone >= 0) {
			a = a.substring(0, zone);
		}
		int doubleColon = a.indexOf("::");
		if (doubleColon >= 0 && a.indexOf("::", doubleColon + 1) >= 0) {
			return false;
		}
		if ((a.startsWith(":") && !a.startsWith("::")) || (a.endsWith(":") && !a.endsWith("::"))) {
			return false;
		}
		// A limit of -1 keeps trailing empty strings, so "1::" splits into "1", "", "".
		String[] groups = a.split(":", -1);
		int count = 0;
		for (int i = 0; i < groups.length; i++) {
			String group = groups[i];
			if (group.isEmpty()) {
				continue;
			}
			if (i == groups.length - 1 && group.indexOf('.') >= 0) {
				if (!isIPv4Address(group)) {
					return false;
				}
				count += 2;
				continue;
			}
			if (group.length() > 4 || !group.matches("[0-9a-fA-F]+")) {
				return false;
			}
			count++;
		}
		return doubleColon >= 0 ? count < 8 : count == 8;
	}

	public static boolean isValidIP(String address) {
		return isIPv4Address(address) || isIPv6Address(address);
	}

	public static boolean isIPv6IPv4MappedAddress(String address) {
		return address != null && IPV6_IPV4_MAPPED.matcher(address).matches()
				&& isIPv4Address(address.substring(address.lastIndexOf(':') + 1));
	}

	/**
	 * The IPv4 part of an address written as IPv6 with an IPv4 tail.
	 */
	public static String getIPv4AddressFromIPv6MixedAddress(String address) {
		return address.substring(address.lastIndexOf(':') + 1);
	}
}
