package com.dynatrace.diagnostics.sdk.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * How addresses and the local host are named in texts shown and stored.
 */
public abstract class NetworkUtil {

	private static final NetworkUtil INSTANCE = new DefaultNetworkUtil();

	public static NetworkUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The textual IP address of the given address.
	 */
	public abstract String getIpAddress(InetAddress inetAddress);

	/**
	 * The name the local host is known by.
	 */
	public abstract String getLocalHostDenotation() throws UnknownHostException;
}
