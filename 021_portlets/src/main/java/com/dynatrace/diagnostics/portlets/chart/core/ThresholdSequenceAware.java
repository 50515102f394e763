/*
 * Supplies the list of threshold records for the series or item at an index.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import java.util.List;

public interface ThresholdSequenceAware {
	
	public List<ChartThresholdRecord> getThreshold(int index);
	
}
