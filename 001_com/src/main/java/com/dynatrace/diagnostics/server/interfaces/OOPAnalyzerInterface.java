/*
 * Lifecycle control for an analyzer: stop it, or restart it for a given data source id.
 */
package com.dynatrace.diagnostics.server.interfaces;

public interface OOPAnalyzerInterface {
	
	void shutdown();
	

	void restart(String dataSourceId);

}
