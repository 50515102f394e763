/*
 * Base for visit-based analyzers that collect page records in a map. Subclasses derive a
 * PageRecordKey from each visit through getKey. The values of the map are the result records, its
 * size feeds the record limit check, and results merge with a PageMergeStrategy.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.analytics.AbstractVisitBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.pages.PageMergeStrategy;
import com.dynatrace.diagnostics.core.analytics.pages.PageRecord;
import com.dynatrace.diagnostics.core.analytics.pages.PageRecordKey;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPageAnalyzer extends AbstractVisitBasedAnalyzer {

	/**
	 * Protected so that subclasses can fill it while analyzing visits.
	 */
	protected Map<PageRecordKey, PageRecord> pageRecords = new HashMap<PageRecordKey, PageRecord>();

	public AbstractPageAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);

	}

	protected abstract PageRecordKey getKey(VisitInterface visit);

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		return pageRecords.values();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return this.pageRecords.size();
	}

	@Override
	public PageMergeStrategy getMergeStrategy() {
		// Returns a new strategy object on every call.
		return new PageMergeStrategy();
	}

}
