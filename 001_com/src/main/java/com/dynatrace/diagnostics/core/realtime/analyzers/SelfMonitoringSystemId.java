/*
 * Supplies a fixed system id string, the same on every call, to SystemIdAware consumers.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.SystemIdAware;

public class SelfMonitoringSystemId implements SystemIdAware {
	
	public String getSystemId() {
		return "dynaTrace Self-Monitoring";
	}
}
