package com.dynatrace.diagnostics.sdk.net;

import com.dynatrace.diagnostics.sdk.agent.shared.InetAddressValidator;
import com.dynatrace.diagnostics.util.validation.Nullable;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * helper class for resolving domain from ip addresses
 */
public abstract class DNSUtil {
	private static final String PTR_TYPE = "PTR";

	private static final Hashtable<String, String> contextEnvironment;
	static {
		Hashtable<String, String> temp = new Hashtable<String, String>();
		// No DNS server URL is set, so the provider uses the servers configured on the platform.
		temp.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		temp.put("com.sun.jndi.dns.timeout.initial", "500");		//initial timeout of 500 ms
		temp.put("com.sun.jndi.dns.timeout.retries", "3");		//number of retries
		contextEnvironment = temp;
	}

	private static final String LOCALHOST = "localhost";


	/**
	 * Returns the reverse DNS lookup value of the IP address (usually the FQDN).
	 *
	 * Caution: this is a blocking operation
	 *
	 * This function throws a FqdnResolutionException
	 * in case the IP is not valid or an error is encountered resolving it
	 *
	 * @param ip The String denoting the IP
	 * @return The dns name
	 */
	public static String reverseLookup(@Nullable final String ip) throws FqdnResolutionException {
		// Validated first so that a host name is rejected here. Otherwise InetAddress.getByName in
		// toReverseDnsName would forward-resolve it.
		if (!InetAddressValidator.isValidIP(ip)) {
			throw new FqdnResolutionException(String.format("The given IP address '%s' is not valid", ip));
		}

		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(contextEnvironment);
			final String reverseDns = toReverseDnsName(ip);
			if (reverseDns == null) {
				throw new FqdnResolutionException(String.format("Failed to get reverse DNS domain for IP address '%s'", ip));
			}

			final String reversedHost = lookupFqdn(ip, ctx, reverseDns);

			// Compared before lower-casing, so only the exact lower-case name is rejected.
			if (LOCALHOST.equals(reversedHost)) {
				throw new FqdnResolutionException(String.format("'%s' is not allowed as FQDN", LOCALHOST));
			}

			return reversedHost.toLowerCase();
		} catch (NamingException e) {
			throw new FqdnResolutionException(String.format("Cannot resolve FQDN for IP address '%s'", ip), e);
		} catch (UnknownHostException e) {
			throw new FqdnResolutionException(String.format("Cannot resolve FQDN for IP address '%s'", ip), e);
		} finally {
			// Close errors are ignored so they cannot replace the result or the exception already
			// thrown.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					//ignore exception
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static String lookupFqdn(final String ip, final DirContext ctx, final String reverseDns) throws FqdnResolutionException, NamingException {
		// Only the first PTR value is returned. Without any PTR record this throws.
		final Attributes attributes = ctx.getAttributes(reverseDns, new String[] {PTR_TYPE});	// only get PTR record (i.e. reverse DNS entry)
		for (Attribute atr: Collections.list((NamingEnumeration<Attribute>)attributes.getAll())) {
			final String id = atr.getID();
			for (Object record : Collections.list( (NamingEnumeration<Object>) atr.getAll() )) {
				if (PTR_TYPE.equals(id)) {
					final String hostname = record.toString();
					int len = hostname.length();
					// Strips the trailing root dot: "host.example.com." becomes
					// "host.example.com".
					if (hostname.charAt(len - 1) == '.') {
						return hostname.substring(0, len -1);
					}

					return hostname;
				}
			}
		}

		throw new FqdnResolutionException("Failed to get DNS");
	}


	/**
	 * Returns the reverse DNS domain as string for a given an IPv4 or IPv6 IP-Address
	 *
	 * @param ipString
	 * @return the reverse DNS domain, or null for an unknown IP version
	 * @throws UnknownHostException
	 */
	private static String toReverseDnsName(final String ipString) throws UnknownHostException {
		final InetAddress ia = InetAddress.getByName(ipString);
		final byte[] ba = ia.getAddress();

		//IPv4
		if (ba.length == 4) {
			final StringBuilder dns = new StringBuilder();
			for (int i=ba.length-1; i >= 0; i--) {
				dns.append((ba[i] & 0x0ff) + ".");
			}
			dns.append("in-addr.arpa");
			return dns.toString();
		}

		//IPv6
		if (ba.length == 16) {
			final StringBuilder dns = new StringBuilder();
			for (int i=ba.length-1; i >= 0; i--) {
				dns.append(Integer.toHexString(ba[i] & 0x0f));
				dns.append(".");
				dns.append(Integer.toHexString((ba[i] & 0xf0) >> 4));
				dns.append(".");
			}
			dns.append("ip6.arpa");
			return dns.toString();
		}

		// unknown IP version
		return null;
	}

	private DNSUtil() {
		// private because this is a static class which should not be instantiated
	}

}
