/*
 * Returns the local host name, or "localhost" when the lookup throws.
 */
package com.dynatrace.diagnostics.agent;

import java.net.InetAddress;

public class SystemInfo {
	
	public static String getLocalHostName() {
		String host;
		
		try {
			InetAddress ina = InetAddress.getLocalHost();
			host = ina.getHostName();			
		} catch (Exception e) {
			host = "localhost";
		}

		return host;
	}
}
