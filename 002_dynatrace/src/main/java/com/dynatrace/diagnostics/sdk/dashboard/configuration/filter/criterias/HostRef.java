/*
 * Identifies a host by address and keeps a display name beside it. Equals and hashCode use only
 * the address, so two refs with the same address and different names are equal.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;

/**
 * A host (or host group) as a filter names it: by its address, with a name for display.
 */
public class HostRef {

	private String address;
	private String name;

	public HostRef(String address) {
		this.address = address;
		this.name = address;
	}

	/**
	 * The name comes from the infrastructure host, so it can differ from the address, and it is
	 * what toString shows.
	 */
	public HostRef(InfrastructureHost host) {
		this.address = host.getAddress();
		this.name = host.getName();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HostRef && (address == null ? ((HostRef) obj).address == null : address.equals(((HostRef) obj).address));
	}

	@Override
	public int hashCode() {
		return address == null ? 0 : address.hashCode();
	}

	@Override
	public String toString() {
		return name != null ? name : address;
	}
}
