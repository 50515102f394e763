/*
 * Callbacks notified when a sensor group config is added, removed or changed, each receiving the
 * affected config.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;

public interface SensorGroupEventListener {
	public void notifySensorGroupAdded(SensorGroupConfig config);
	public void notifySensorGroupRemoved(SensorGroupConfig config);
	public void notifySensorGroupChanged(SensorGroupConfig config);
}
