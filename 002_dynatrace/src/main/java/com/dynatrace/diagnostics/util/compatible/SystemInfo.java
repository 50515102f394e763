/*
 * Collects host identity for the local machine: its host name, the names and textual addresses of
 * every network interface address, and an uncached list of those addresses. The name and the two
 * sets are resolved once when the class loads and are then served by static getters.
 */
package com.dynatrace.diagnostics.util.compatible;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemInfo {

	private SystemInfo()
	{
		
	}

	/**
	 * These initializers run once at class load, in declaration order, so later changes to the
	 * host's interfaces are not reflected.
	 */
	private static Set<String> hostAddresses = resolveHostAddresses();
	private static Set<String> hostNames     = resolveHostNames();
	private static String  localHostName     = resolveLocalHostName();

	public static String getLocalHostName()
	{
		return localHostName;
	}

	/**
	 * Any failure of the local host lookup yields "localhost".
	 */
	private static String resolveLocalHostName() {
		String host;
		try
		{
			InetAddress ina = InetAddress.getLocalHost();
			host = ina.getHostName();
		}
		catch (Exception t)
		{
			// fall back to localhost
			host = "localhost";
		}
		return host;
	}
	
	/**
	 * Enumerates afresh on each call; a SocketException returns whatever was gathered so far,
	 * possibly an empty list.
	 */
	public static List<InetAddress> getNetworkInterfaces()
	{
		List<InetAddress> interfaces = new ArrayList<InetAddress>();

		try
		{
			Enumeration<NetworkInterface> nwif = NetworkInterface.getNetworkInterfaces();
			while (nwif.hasMoreElements())
			{
				NetworkInterface ni = nwif.nextElement();
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress addr = addresses.nextElement();
					interfaces.add(addr);
				}
			}
		}
		catch (SocketException se)
		{

		}

		return interfaces;
	}

	/**
	 * A SocketException leaves the set partial or empty with no fallback; any other exception adds
	 * "localhost" to what was already gathered. Duplicate names collapse in the set.
	 */
	private static Set<String> resolveHostNames() {
		Set<String> names = new HashSet<String>();

		try
		{
			Enumeration<NetworkInterface> nwif = NetworkInterface.getNetworkInterfaces();
			while (nwif.hasMoreElements())
			{
				NetworkInterface ni = nwif.nextElement();
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress addr = addresses.nextElement();
					names.add(addr.getHostName());
				}
			}
		}
		catch (SocketException e1)
		{

		}
		catch (Exception t)
		{
			names.add("localhost");
		}

		return names;
	}

	/**
	 * Mirrors resolveHostNames with textual addresses, falling back to the IPv4 and IPv6 loopback
	 * addresses.
	 */
	private static Set<String> resolveHostAddresses() {
		Set<String> hosts = new HashSet<String>();

		try
		{
			Enumeration<NetworkInterface> nwif = NetworkInterface.getNetworkInterfaces();
			while (nwif.hasMoreElements())
			{
				NetworkInterface ni = nwif.nextElement();
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress addr = addresses.nextElement();
					hosts.add(addr.getHostAddress());
				}
			}
		}
		catch (SocketException e1)
		{

		}
		catch (Exception t)
		{
			hosts.add("127.0.0.1");
			hosts.add("::1");
		}

		return hosts;
	}

	/**
	 * Returns the shared cached set itself, so every caller sees the same instance.
	 */
	public static Set<String> getHostAddresses() {
		return hostAddresses;
	}

	public static Set<String> getHostNames() {
		return hostNames;
	}
}
