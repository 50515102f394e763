package com.dynatrace.diagnostics.sdk.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.google.common.net.InetAddresses;

/**
 * The addresses of this machine: loopback addresses and those of its network interfaces, read
 * once.
 */
public final class LocalAddress {

	private static final LocalAddress INSTANCE = new LocalAddress();

	private final Set<InetAddress> interfaceAddresses = new HashSet<InetAddress>();

	private LocalAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				interfaceAddresses.addAll(Collections.list(networkInterface.getInetAddresses()));
			}
		} catch (SocketException e) {
			// only loopback addresses are known then
		}
	}

	public static LocalAddress getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the address literal is a loopback address or one of this machine's; false for host
	 * names and invalid text.
	 */
	public boolean isLocalLoopbackIp(String ip) {
		if (ip == null || !InetAddresses.isInetAddress(ip.trim())) {
			return false;
		}
		InetAddress address = InetAddresses.forString(ip.trim());
		return address.isLoopbackAddress() || address.isAnyLocalAddress() || interfaceAddresses.contains(address);
	}
}
