/*
 * Defines lookups over infrastructure configuration for alerts, exclusions, hosts, host groups,
 * labels and sites, each offered as a whole map keyed by String and as a single-item Guava
 * Optional lookup. Hosts can also be found by address, and a host group can be found from a host's
 * address.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.google.common.base.Optional;

import java.util.Map;

public interface InfrastructureDataCenterInterface {

	Map<String, InfrastructureAlert> getAlerts();
	Optional<InfrastructureAlert> getAlertById(String id);

	Map<String, InfrastructureExclusion> getExclusions();
	Optional<InfrastructureExclusion> getExclusionById(String id);

	Map<String, InfrastructureHost> getHosts();
	Optional<InfrastructureHost> getHostById(String hostId);
	Optional<InfrastructureHost> getHostByAddress(String address);

	Map<String, InfrastructureHostGroup> getHostgroups();
	Optional<InfrastructureHostGroup> getHostgroupById(String id);
	Optional<InfrastructureHostGroup> getHostgroupByHostAddress(String address);

	Map<String, HostLabel> getLabels();
	Optional<HostLabel> getLabelById(String id);

	Map<String, InfrastructureSite> getSites();
	Optional<InfrastructureSite> getSiteById(String id);

}
