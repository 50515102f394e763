/*
 * Lists the process kinds that a self-monitoring metric can be built for.
 */
package com.dynatrace.diagnostics.server.selfmonitoring;

public enum SelfMonitoringInstance {
	/**
	 * Server itself
	 */
	Server,
	FrontendServer,
	Collector,
	AnalysisServer;
}
