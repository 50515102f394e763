/*
 * Callback pair an implementer receives around a rechart, one before and one after.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

public interface RechartListener {

	void beforeRechart();
	
	void afterRechart();
}
