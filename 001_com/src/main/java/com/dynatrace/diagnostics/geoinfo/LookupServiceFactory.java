package com.dynatrace.diagnostics.geoinfo;

import java.net.InetAddress;

/**
 * Gives the lookup service of the server. No geographic database ships with the project, so
 * public addresses have no known location; addresses of the local network are LAN.
 */
public final class LookupServiceFactory {

	private static final AbstractLookupService LOOKUP_SERVICE = new AbstractLookupService() {
		@Override
		protected Location lookup(InetAddress address) {
			return null;
		}
	};

	private LookupServiceFactory() {
	}

	public static AbstractLookupService getLookupService() {
		return LOOKUP_SERVICE;
	}
}
