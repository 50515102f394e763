/*
 * Gives access to three host collections: runtime-aware hosts, configured infrastructure hosts and
 * availability hosts. HostIdentifier scans the last two to find a host by its address.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.infrastructure.RuntimeAwareHost;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.shared.availability.Host;

import java.util.Collection;
import java.util.List;

public interface HostProvider {
	Collection<? extends RuntimeAwareHost> getRuntimeAwareHosts();
	Collection<InfrastructureHost> getInfrastructureHosts();
	List<Host> getAvailabilityHosts();
}
