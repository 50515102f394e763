/*
 * Serves a fixed host list from both engine methods. getInfrastructureHosts builds a new
 * InfrastructureHost for each entry, using the hostname as both name and address and copying the
 * FQDN, while getAvailabilityHosts returns the list itself.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.shared.availability.Host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MockBackendPurestackEngine extends BackendPurestackEngine {

	final List<Host> hosts;

	public MockBackendPurestackEngine(List<Host> hosts) {
		// The list is stored without copying, so later changes by the caller show up in both
		// methods.
		this.hosts = hosts;
	}

	@Override
	public Collection<InfrastructureHost> getInfrastructureHosts() {
		List<InfrastructureHost> infraHosts = new ArrayList<InfrastructureHost>(hosts.size());
		for (Host h : hosts) {
			infraHosts.add(InfrastructureHost.builder().withName(h.getHostname()).withAddress(h.getHostname()).withFqdn(h.getFQDN()).build());
		}
		return infraHosts;
	}

	@Override
	public List<Host> getAvailabilityHosts() {
		return hosts;
	}

}
