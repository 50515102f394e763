/*
 * Binds a HealthStatusProviderInterface to one session, so callers can ask for health by host
 * address or agent name without passing a session. getHostHealth makes six separate provider
 * queries with the same session, address and timeframe and bundles them into a BasicHealthInfo.
 * The process queries ignore any caller timeframe and pass a new DiagnoseTimeframe each time.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.core.status.Availability;
import com.dynatrace.diagnostics.core.status.Health;
import com.dynatrace.diagnostics.infrastructure.BasicHealthInfo;
import com.dynatrace.diagnostics.infrastructure.HealthInfo;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.HealthStatusProviderInterface;

/**
 * 
 * Provides the healthinfo information based on a given session and based on this information object.
 * 
 *
 */
public class SessionBasedHealthProvider {

	/**
	 * Both fields are set once and not null-checked; a null provider fails only when a query runs.
	 */
	final HealthStatusProviderInterface healthProvider;
	final SessionReference sessionReference;

    public SessionBasedHealthProvider(final HealthStatusProviderInterface healthProvider, final SessionReference sessionReference) {
    	this.healthProvider = healthProvider;
    	this.sessionReference = sessionReference;
    }

	public HealthInfo getHostHealth(String hostAddress, LocationIndependentTimeframe timeframe) {
		// Each of the six lines is a separate provider call, so one getHostHealth costs six
		// queries.
		Health hostHealth = healthProvider.getHostHealth(sessionReference, hostAddress, timeframe);
		Health cpuHealth = healthProvider.getCpuHealth(sessionReference, hostAddress, timeframe);
		Health diskHealth = healthProvider.getDiskHealth(sessionReference, hostAddress, timeframe);
		Health memoryHealth = healthProvider.getMemoryHealth(sessionReference, hostAddress, timeframe);
		Health networkHealth = healthProvider.getNetworkHealth(sessionReference, hostAddress, timeframe);
		Health processThresholdHealth = healthProvider.getProcessThresholdHealth(sessionReference, hostAddress, timeframe);

		// The arguments are positional: host, CPU, disk, memory, network, then process-threshold
		// health. Keep this order in step with the BasicHealthInfo constructor.
		return new BasicHealthInfo(hostHealth, cpuHealth, diskHealth, memoryHealth, networkHealth, processThresholdHealth);
	}

	public Health getProcessHealth(String agentName, String hostAddress) {
		// A fresh DiagnoseTimeframe is created per call, so callers cannot choose the timeframe
		// here.
		return healthProvider.getProcessHealth(sessionReference, agentName, hostAddress, new DiagnoseTimeframe());
	}

	public Availability getProcessAvailability(String agentName, String hostAddress) {
		return healthProvider.getProcessAvailability(sessionReference, agentName, hostAddress, new DiagnoseTimeframe());
	}

}
