/*
 * Carries overall network, JavaScript, load and rendering times together with the per-page records
 * they relate to. The constructor only stores the values it is given and computes nothing.
 */
package com.dynatrace.diagnostics.browser.server.statistics.summary;

import java.util.List;

public class SummaryPageStatistics {

	public final long networkTime;
	public final long javaScriptTime;
	public final long loadTime;
	public final long renderingTime;
	public final List<SummaryPageStatisticsRecord> records;
	
	public SummaryPageStatistics(long networkTime, long javaScriptTime, long loadTime, long renderingTime, List<SummaryPageStatisticsRecord> records) {
		this.networkTime = networkTime;
		this.javaScriptTime = javaScriptTime;
		this.loadTime = loadTime;
		this.renderingTime = renderingTime;
		this.records = records;
	}
	
}
