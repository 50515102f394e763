/*
 * Counts visits per landing page title into a PageRecord held in the inherited pageRecords map,
 * recording zone, bounce, conversion, landing-page failure and landing-page response time.
 */
package com.dynatrace.diagnostics.core.analytics.pages;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractPageAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;

public class LandingPagesAnalyzer extends AbstractPageAnalyzer {
	public static final String ANALYZER_ID = "landingpages";

	public LandingPagesAnalyzer(AnalyzerParameters params) {
		super(params);
	}

	/**
	 * Only delegates to the base class initialization.
	 */
	@Override
	protected void initialize(SessionConfigProvider provider) throws IOException {
		super.initialize(provider);
	}

	/**
	 * No isFinished check is made here, unlike the exit pages analyzer, so a visit is counted
	 * whatever its state; the key comes from getKey below.
	 */
	@Override
	protected void analyzeVisit(VisitInterface vi, AnalyzerParameters params) {
		// get key and value object
		PageRecordKey key = getKey(vi);
		PageRecord record = pageRecords.get(key);
		// add item if needed
		if (null == record) {
			record = new PageRecord(key);
			pageRecords.put(key, record);
		}
		// increase page count
		record.inc(vi.getExperienceZone(), vi.isBounce(), vi.isConverted(), vi.isLandingPageFailed(), vi.getLandingPageResponseTime());
	}

	@Override
	protected PageRecordKey getKey(VisitInterface vi) {
		return new PageRecordKey(vi.getLandingPageTitle());
	}
	
}
