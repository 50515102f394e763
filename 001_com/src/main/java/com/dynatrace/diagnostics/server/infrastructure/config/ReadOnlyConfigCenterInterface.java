/*
 * Read-only lookup contract for infrastructure configuration: alerts, host groups, labels,
 * exclusions and sites keyed by id, plus the labels attached to a given host.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.HostGroup;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.Site;
import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

public interface ReadOnlyConfigCenterInterface {

	/*
	 * Alerts
	 */
	@Nullable
	InfrastructureAlert getAlertById(String alertId);

	Map<String, InfrastructureAlert> getAlerts();

	/*
	 * HostGroup
	 */
	Map<String, InfrastructureHostGroup> getHostGroups();

	/**
	 * Here and for sites, a missing entry is reported as an absent Guava Optional, while the alert
	 * and label lookups by id return null instead.
	 */
	Optional<HostGroup> getHostGroupById(String hostGroupId);

	/*
	 * Label
	 */
	Map<String, HostLabel> getLabels();

	@Nullable
	HostLabel getLabelForId(String labelId);

	Collection<HostLabel> getLabelsForHost(Host host);

	/*
	 * Exclusion
	 */
	Map<String, InfrastructureExclusion> getExclusions();

	/*
	 * Site
	 */
	Map<String, InfrastructureSite> getSites();

	Optional<Site> getSiteById(String siteId);

}
