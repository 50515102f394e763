/*
 * Holds the timing and count figures of one page for a summary, stored exactly as passed to the
 * constructor.
 */
package com.dynatrace.diagnostics.browser.server.statistics.summary;

import com.dynatrace.diagnostics.browser.server.model.Page;

public class SummaryPageStatisticsRecord {

	public final Page page;
	public final long networkTime;
	public final long javaScriptTime;
	public final long renderingTime;
	public final long loadTime;
	public final int serverSidePurePaths;
	public final long firstImpressionTime;
	public final long lastImpressionTime;
	public final int xhrRequests;
	public final long clutchTime;
	
	/**
	 * Optional user-defined data that can be associated with this record.
	 */
	public Object tagObject = null;
	
	/**
	 * The serverSidePurePath argument is stored in serverSidePurePaths. Every field except
	 * tagObject is final, so tagObject is the only one that can change after construction.
	 */
	public SummaryPageStatisticsRecord(Page page, long networkTime, long javaScriptTime, long renderingTime, long loadTime, int serverSidePurePath, long firstImpressionTime, long lastImpressionTime, int xhrRequests, long clutchTime) {
		this.page = page;
		this.networkTime = networkTime;
		this.javaScriptTime = javaScriptTime;
		this.renderingTime = renderingTime;
		this.loadTime = loadTime;
		this.serverSidePurePaths = serverSidePurePath;
		this.firstImpressionTime = firstImpressionTime;
		this.lastImpressionTime = lastImpressionTime;
		this.xhrRequests = xhrRequests;
		this.clutchTime = clutchTime;
	}
}
