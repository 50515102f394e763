package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

/**
 * Implementations process host health data cyclically for the application config set through
 * setApplicationConfig.
 */
public interface RealtimeHostHealthAnalyzerInterface {

	/**
	 * Main method to process all hosts health data.
	 */
	public abstract void processHealthCyclic();

	/**
	 * Sets the application config used by this analyzer.
	 * @param config the application config
	 */
	public abstract void setApplicationConfig(ApplicationConfig config);

}
