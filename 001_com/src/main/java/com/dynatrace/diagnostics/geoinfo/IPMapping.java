package com.dynatrace.diagnostics.geoinfo;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import com.google.common.net.InetAddresses;

/**
 * A location the user assigned to an address range: a network address and the number of its
 * mask bits.
 */
public class IPMapping {

	private InetAddress address;
	private short subnetMaskBits;
	private Location location;

	/**
	 * @param address an IPv4 or IPv6 address literal; null or an invalid literal clear the address
	 */
	public void setAddress(String address) {
		this.address = address != null && InetAddresses.isInetAddress(address.trim()) ? InetAddresses.forString(address.trim()) : null;
	}

	/**
	 * @param address the 4 or 16 bytes of an address
	 * @throws IllegalArgumentException for another length
	 */
	public void setAddress(byte[] address) {
		try {
			this.address = InetAddress.getByAddress(address);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException("no IP address of " + address.length + " bytes", e);
		}
	}

	/** the network address, null if none is set */
	public InetAddress getAddress() {
		return address;
	}

	/** the address as literal, null if none is set */
	public String getAddressString() {
		return address == null ? null : InetAddresses.toAddrString(address);
	}

	public boolean isIPv6Mapping() {
		return address instanceof Inet6Address;
	}

	public short getSubnetMaskBits() {
		return subnetMaskBits;
	}

	public void setSubnetMaskBits(short subnetMaskBits) {
		this.subnetMaskBits = subnetMaskBits;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return getAddressString() + "/" + subnetMaskBits + " -> " + location;
	}
}
