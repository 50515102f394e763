/*
 * Single-method contract for an object that rebuilds its chart on request.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

public interface Rechartable {
	
	void rechart();

}
