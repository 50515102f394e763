package com.dynatrace.diagnostics.global.configuration;

/**
 * The synthetic monitoring settings as the client holds them.
 */
public class ClientSyntheticMonitoringConfig extends SyntheticMonitoringConfig {

	public ClientSyntheticMonitoringConfig() {
	}

	/** A copy of the source's settings. */
	public ClientSyntheticMonitoringConfig(SyntheticMonitoringConfig source) {
		if (source != null) {
			restoreState(source.saveState());
		}
	}
}
