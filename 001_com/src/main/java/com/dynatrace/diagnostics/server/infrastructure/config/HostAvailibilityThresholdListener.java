/*
 * Receives the set of host ids whose availability thresholds changed.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import java.util.Set;

public interface HostAvailibilityThresholdListener {

	void notifiyHostAvailibilityConfigChanged(Set<String> hostsWithChangedThresholds);

}
