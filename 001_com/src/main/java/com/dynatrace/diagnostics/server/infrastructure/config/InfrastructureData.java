/*
 * Describes a read-only bundle of infrastructure configuration, with one collection getter each
 * for host groups, hosts, sites, labels, alerts and exclusions, plus a shared empty instance to
 * use when there is no data.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.HostLabel;

import java.util.Collection;
import java.util.Collections;

public interface InfrastructureData {
	Collection<InfrastructureHostGroup> getHostGroups();
	Collection<InfrastructureHost> getHosts();
	Collection<InfrastructureSite> getSites();
	Collection<HostLabel> getLabels();
	Collection<InfrastructureAlert> getAlerts();
	Collection<InfrastructureExclusion> getExclusions();

	/**
	 * Each getter returns Collections.emptyList(), which is immutable, so a caller that tries to
	 * add to a result gets UnsupportedOperationException.
	 */
	public static final InfrastructureData NO_INFRASTRUCTURE_DATA = new InfrastructureData() {
		@Override
		public Collection<InfrastructureHostGroup> getHostGroups() {
			return Collections.emptyList();
		}

		@Override
		public Collection<InfrastructureHost> getHosts() {
			return Collections.emptyList();
		}

		@Override
		public Collection<InfrastructureSite> getSites() {
			return Collections.emptyList();
		}

		@Override
		public Collection<HostLabel> getLabels() {
			return Collections.emptyList();
		}

		@Override
		public Collection<InfrastructureAlert> getAlerts() {
			return Collections.emptyList();
		}

		@Override
		public Collection<InfrastructureExclusion> getExclusions() {
			return Collections.emptyList();
		}

	};
}
