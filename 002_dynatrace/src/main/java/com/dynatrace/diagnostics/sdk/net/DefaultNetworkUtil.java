/*
 * Uses the JDK for both answers: the textual IP of an InetAddress, and the local host's name in
 * lower case.
 */
package com.dynatrace.diagnostics.sdk.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Default implementation of the {@link NetworkUtil}
 */
class DefaultNetworkUtil extends NetworkUtil {

	@Override
	public String getIpAddress(final InetAddress inetAddress) {
		return inetAddress.getHostAddress();
	}

	@Override
	public String getLocalHostDenotation() throws UnknownHostException {
		final InetAddress localHost = InetAddress.getLocalHost();
		return localHost.getHostName().toLowerCase();
	}
}
