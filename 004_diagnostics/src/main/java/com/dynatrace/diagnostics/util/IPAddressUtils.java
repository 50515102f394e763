package com.dynatrace.diagnostics.util;

import java.util.regex.Pattern;

public class IPAddressUtils {

	/**
	 * Accepts one to eight port digits. Octet and port digit runs are matched by length only, not
	 * by numeric range.
	 */
	private final static Pattern IPV4_SIMPLE_WITH_PORT_PATTERN = Pattern
			.compile("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d{1,8}$");

	/**
	 * Anonymizes the passed in IP address.
	 * 
	 * @param ip
	 *            the ip address to be anonymized
	 * @param isIPv4
	 *            value indicating if the addres is an IP V4 or V6.
	 * @param isIPv6IPv4Mapped
	 *            value indicating if the address is a mixed IP address.
	 * @return an anonymized String, or null if the address is null or empty.
	 */
	public static String anonymize(String ip, boolean isIPv4, boolean isIPv6IPv4Mapped) {
		// isIPv4 takes precedence. Otherwise a '.' means a dotted IPv4 tail, handled by one of the
		// two mixed forms.
		if (ip == null || ip.isEmpty()) {
			return null;
		} else if (isIPv4) {
			return anonymizeIPv4(ip);
		} else if (ip.indexOf(".") != -1) {
			if (isIPv6IPv4Mapped) {
				return anonymizeIPv6MappedIPv4(ip);
			} else {
				return anonymizeIPv6Mixed(ip);
			}
		} else {
			return anonymizeIPv6(ip);
		}
	}

	private static boolean checkLoopbackIPv4(String ip) {
		// the whole 127.0.0.0/8 block is loopback
		return ip.startsWith("127.");
	}

	private static boolean checkLoopbackIPv6(String ip) {
		// ::1/128 is the loopback address
		return ip.equals("::1") || ip.equals("0:0:0:0:0:0:0:1") || ip.equals("::1/128");
	}

	private static String anonymizeIPv6Mixed(String ip) {
		int lastColon = ip.lastIndexOf(":");
		if (lastColon != -1) {
			String ipv6Part = ip.substring(0, lastColon + 1);
			String anonymizedIPv6 = anonymizeIPv6(ipv6Part + "0:0");
			anonymizedIPv6 = anonymizedIPv6.substring(0, anonymizedIPv6.length() - 3) + "0.0.0.0";
			return anonymizedIPv6;
		} else {
			return ip;
		}
	}

	/**
	 * Anonymizes an IPv6 mapped IPv4 address.
	 * 
	 * @param ip
	 *            the mapped IP to be anonymized
	 * @return the anonymized address.
	 */
	private static String anonymizeIPv6MappedIPv4(String ip) {
		int lastColon = ip.lastIndexOf(":");
		if (lastColon != -1) {
			String ipv4 = ip.substring(lastColon + 1);
			// including the colon
			String ipv6Part = ip.substring(0, lastColon + 1);
			return ipv6Part + anonymizeIPv4(ipv4);
		} else {
			return ip;
		}
	}

	/**
	 * Anonymize the IPV4 address.
	 * 
	 * @param ip
	 *            the IPv4 address to be anonymized.
	 */
	private static String anonymizeIPv4(String ip) {
		// loopback addresses are returned unaltered
		if (checkLoopbackIPv4(ip)) {
			return ip;
		}

		// set last octet to 0
		int last = ip.lastIndexOf(".");
		ip = ip.substring(0, last) + ".0";

		return ip;
	}

	/**
	 * Keeps the first three groups and zeroes the other five, e.g.
	 * "2001:db8:85a3:0:0:8a2e:370:7334" gives "2001:db8:85a3:0:0:0:0:0".
	 */
	private static String anonymizeIPv6(String ip) {
		// if ip is the loopback address return unaltered
		if (checkLoopbackIPv6(ip)) {
			return ip;
		}

		StringBuilder ipv6Address = new StringBuilder();

		if (ip.indexOf("::") == -1) {
			ipv6Address = appendGroups(ipv6Address, ip, 0, 3);
		} else if (ip.startsWith("::")) {
			// Counts the written groups. With five or fewer, none of them falls into the first
			// three positions. Example: "::1:2:3:4:5:6" has 6 groups, gets "0:0:" prepended plus
			// one kept group, and gives "0:0:1:0:0:0:0:0".
			int numGroups = ip.replace("::", "").split("\\:").length;
			if (numGroups <= 5) {
				// All IPV6 address parts would be filtered out by this.
				return "0:0:0:0:0:0:0:0";
			}

			int groupsToInclude = numGroups - 5;
			for (int i = 0; i < (8 - numGroups); i++) {
				ipv6Address.append("0:");
			}
			ipv6Address = appendGroups(ipv6Address, ip, 2, groupsToInclude);
		} else {
			// An inner or trailing "::" is expanded with zero groups until the string has seven
			// colons. Example: "2001:db8::1" becomes "2001:db8:0:0:0:0:0:1". A trailing "::" is
			// treated as a right side of "0".
			String[] splitip = ip.split("::");
			String leftString = splitip[0];
			String rightString = "0";
			if (splitip.length > 1) {
				rightString = splitip[1];
			}

			int leftCnt = leftString.split(":").length - 1;
			int rightCnt = rightString.split(":").length - 1;

			int colonsToInsert = 7 - leftCnt - rightCnt;

			StringBuilder leftBuilder = new StringBuilder(leftString);
			if (colonsToInsert > 0) {
				leftBuilder.append(":");
				--colonsToInsert;
				for (; colonsToInsert > 0; --colonsToInsert) {
					leftBuilder.append("0:");
				}
			}

			String ipv6 = leftBuilder.toString() + rightString;
			ipv6Address = appendGroups(ipv6Address, ipv6, 0, 3);
		}

		return ipv6Address.append(":0:0:0:0:0").toString();
	}

	/**
	 * Copies from start up to, but not including, the numGroups-th colon. The text must hold that
	 * many colons after start, or charAt throws.
	 */
	private static StringBuilder appendGroups(StringBuilder sb, String text, int start, int numGroups) {
		int i = start;
		for (int groupsIncluded = 0; groupsIncluded < numGroups; ++i) {
			char ch = text.charAt(i);
			if (ch == ':') {
				++groupsIncluded;
			}
			if (groupsIncluded < numGroups) {
				sb.append(ch);
			}
		}

		return sb;
	}

	/**
	 * Removes the port number part from the input given string.
	 * 
	 * @param ip
	 *            the ip address from which the port number should be removed
	 * @return an IP address with the port number removed
	 */
	public static String removePortFromIPAddress(String ip) {
		if (ip == null || ip.isEmpty()) {
			return null;
		} else {
			boolean isSimpleIPv4WithPort = isSimpleIPv4WithPort(ip);
			if (isSimpleIPv4WithPort) {
				ip = removePortFromIP4Address(ip);
			} else {
				ip = removePortFromIP6Address(ip);
			}
			return ip;
		}
	}

	private static String removePortFromIP4Address(String ipAddress) {
		int colonPosition = ipAddress.indexOf(":");
		if (colonPosition != -1) {
			ipAddress = ipAddress.substring(0, colonPosition);
		}
		return ipAddress;
	}

	private static String removePortFromIP6Address(String ipAddress) {
		if (ipAddress.indexOf("[") == 0) {
			String newIpAddress = ipAddress.substring(1);
			int colonPosition = newIpAddress.indexOf("]:");
			if (colonPosition != -1) {
				ipAddress = newIpAddress.substring(0, colonPosition);
			}
		}
		return ipAddress;
	}

	private static boolean isSimpleIPv4WithPort(String input) {
		return IPV4_SIMPLE_WITH_PORT_PATTERN.matcher(input).matches();
	}

}
