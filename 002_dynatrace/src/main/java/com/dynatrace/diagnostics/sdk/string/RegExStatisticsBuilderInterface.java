/*
 * Contract for feeding performance beans, a start time and a value-length cap into a text summary
 * builder.
 */
package com.dynatrace.diagnostics.sdk.string;

import java.util.List;

interface RegExStatisticsBuilderInterface {

	public void setPerformanceBeans(List<RegExPerformanceMonitor.RegExPerformanceBean> performanceList);
	
	public void setStatisticsCapturingStart(long time);
	
	public void setMaxValueLength(int length);
	
	public String createSummary();
}
