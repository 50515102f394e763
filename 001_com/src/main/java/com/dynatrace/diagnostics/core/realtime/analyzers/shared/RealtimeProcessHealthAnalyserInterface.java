/*
 * Contract for computing process health and for receiving the current application configuration.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

public interface RealtimeProcessHealthAnalyserInterface {
	public void calculateProcessHealth();
	public void setApplicationConfig(ApplicationConfig applicationConfig);
}
