/*
 * Counts finished visits per exit page title, feeding each into a PageRecord held in the inherited
 * pageRecords map, with zone, bounce, conversion, exit-page failure and exit-page response time.
 */
package com.dynatrace.diagnostics.core.analytics.pages;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractPageAnalyzer;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

public class ExitPagesAnalyzer extends AbstractPageAnalyzer {
	public static final String ANALYZER_ID = "exitpages";

	public ExitPagesAnalyzer(AnalyzerParameters params) {
		super(params);
	}


	@Override
	protected PageRecordKey getKey(VisitInterface vi) {
		return new PageRecordKey(vi.getExitPageTitle());
	}

	@Override
	protected void analyzeVisit(VisitInterface vi, AnalyzerParameters params) {
		// Unfinished visits are skipped and add nothing to any record.
		if (!vi.isFinished()) {
			return;
		}
		// get key and value object
		PageRecordKey key = getKey(vi);
		// The record is created the first time a title is seen; a null title also forms a valid
		// key.
		PageRecord record = pageRecords.get(key);
		// add item if needed
		if (null == record) {
			record = new PageRecord(key);
			pageRecords.put(key, record);
		}
		// increase page count
		record.inc(vi.getExperienceZone(), vi.isBounce(), vi.isConverted(), vi.isExitPageFailed(), vi.getExitPageResponseTime());
	}	
}
