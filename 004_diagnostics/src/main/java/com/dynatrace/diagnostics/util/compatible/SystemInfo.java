/*
 * Gathers the local machine's network identity: the local host name, each interface address as
 * text, the host name behind each address, and the MAC address of each physical interface. All
 * except the interface list are resolved once at class load into static fields, so later network
 * changes are not seen. Lookups that fail return what was gathered so far or fall back to loopback
 * values.
 */
package com.dynatrace.diagnostics.util.compatible;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemInfo {

	private SystemInfo() {
	}

	/**
	 * Each set is resolved once during class initialization; callers only get unmodifiable views.
	 */
	private static final Set<String> hostAddresses = Collections.unmodifiableSet(resolveHostAddresses());

	private static final Set<String> macAddresses = Collections.unmodifiableSet(resolveMacAddresses());

	private static final Set<String> hostNames = Collections.unmodifiableSet(resolveHostNames());

	private static final String localHostName = resolveLocalHostName();

	/**
	 * Try to get the host name
	 * 
	 * @return localhost if the host name could not be resolved
	 */
	public static String getLocalHostName() {
		return localHostName;
	}

	/**
	 * Any failure, such as an unresolvable local name, yields "localhost".
	 */
	private static String resolveLocalHostName() {
		String host;

		try {
			InetAddress ina = InetAddress.getLocalHost();
			host = ina.getHostName();
		} catch (Exception e) {
			host = "localhost";
		}

		return host;
	}

	/**
	 * Unlike the cached sets, this re-reads the interfaces on each call and returns a new list
	 * with one entry per address, so an interface with IPv4 and IPv6 addresses adds two.
	 */
	public static List<InetAddress> getNetworkInterfaces() {
		List<InetAddress> interfaces = new ArrayList<InetAddress>();

		try {
			Enumeration<NetworkInterface> nwif = NetworkInterface.getNetworkInterfaces();

			while (nwif.hasMoreElements()) {
				NetworkInterface ni = nwif.nextElement();

				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress addr = addresses.nextElement();
					interfaces.add(addr);
				}
			}
		} catch (SocketException se) {
		}

		return interfaces;
	}

	private static Set<String> resolveHostNames() {
		Set<String> names = new HashSet<String>();

		try {
			Enumeration<NetworkInterface> nwif = NetworkInterface.getNetworkInterfaces();
			while (nwif.hasMoreElements()) {
				NetworkInterface ni = nwif.nextElement();

				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress addr = addresses.nextElement();
					// The set drops duplicates when several addresses map to the same name.
					names.add(addr.getHostName());
				}
			}
		} catch (SocketException se) {
		} catch (Exception ignore) {
			// Only failures other than SocketException add "localhost", kept alongside any names
			// already gathered.
			names.add("localhost");
		}

		return names;
	}

	private static Set<String> resolveHostAddresses() {
		Set<String> hosts = new HashSet<String>();

		try {
			Enumeration<NetworkInterface> nwif = NetworkInterface.getNetworkInterfaces();
			while (nwif.hasMoreElements()) {
				NetworkInterface ni = nwif.nextElement();

				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress addr = addresses.nextElement();
					hosts.add(addr.getHostAddress());
				}
			}
		} catch (SocketException se) {
		} catch (Exception ignore) {
			// A SocketException leaves the set as gathered, possibly empty; only other failures
			// add both loopback addresses.
			hosts.add("127.0.0.1");
			hosts.add("::1");
		}

		return hosts;
	}

	private static Set<String> resolveMacAddresses() {
		Set<String> macs = new HashSet<String>();

		try {
			Enumeration<NetworkInterface> nwif = NetworkInterface.getNetworkInterfaces();
			while (nwif.hasMoreElements()) {
				NetworkInterface ni = nwif.nextElement();

				byte[] hardwareAddress = ni.getHardwareAddress();
				// Interfaces without a hardware address, and point-to-point, loopback and virtual
				// ones, add nothing.
				if (hardwareAddress == null || hardwareAddress.length <= 0) {
					// no hardware address
				} else if (ni.isPointToPoint() || ni.isLoopback() || ni.isVirtual()) {
					// skip point-to-point, loopback and virtual interfaces
				} else {
					StringBuilder sb = new StringBuilder();

					for (byte b : hardwareAddress) {
						if (sb.length() > 0) {
							sb.append('-');
						}

						// Bytes print as two upper-case hex digits joined by '-', e.g. {0x00,
						// 0x1A, 0xF3} gives "00-1A-F3".
						sb.append(String.format("%02X", b));
					}

					macs.add(sb.toString());
				}
			}
		} catch (SocketException se) {
		} catch (Exception ignore) {
		}

		return macs;
	}

	public static Set<String> getHostAddresses() {
		return hostAddresses;
	}

	public static Set<String> getHostNames() {
		return hostNames;
	}

	public static Set<String> getMacAddresses() {
		return macAddresses;
	}
}
