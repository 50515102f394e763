package com.dynatrace.diagnostics.sdk.agent.shared;

import java.util.Locale;

import com.google.common.net.InternetDomainName;

/**
 * The private domain of a host: the part below its public suffix plus one label, as the public
 * suffix list gives it (www.shop.example.co.uk gives example.co.uk).
 */
public final class ToplevelDomain {

	private ToplevelDomain() {
	}

	/**
	 * The private domain of the host in lower case; the host itself if it is an address, has no
	 * public suffix or is no valid domain name; null for null.
	 */
	public static String getTopPrivateDomain(String host) {
		if (host == null) {
			return null;
		}
		String name = host.trim().toLowerCase(Locale.ENGLISH);
		try {
			InternetDomainName domain = InternetDomainName.from(name);
			if (domain.isUnderPublicSuffix()) {
				return domain.topPrivateDomain().toString();
			}
		} catch (IllegalArgumentException | IllegalStateException e) {
			// an address or no domain name
		}
		return name;
	}
}
