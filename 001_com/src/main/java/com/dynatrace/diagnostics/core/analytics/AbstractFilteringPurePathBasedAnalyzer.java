package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PurePathBasedFilterAnalyzer;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;

import java.util.Collection;

/**
 * This abstract class extends {@link AbstractPurePathBasedAnalyzer} with the interface for
 * {@link PurePathBasedFilterAnalyzer}s.
 */
public abstract class AbstractFilteringPurePathBasedAnalyzer extends AbstractPurePathBasedAnalyzer implements
		PurePathBasedFilterAnalyzer {

	/**
	 * Default constructor.
	 * 
	 * @param analyzerParameters
	 *            The parameters of the invoking analyzer.
	 */
	public AbstractFilteringPurePathBasedAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
	}

	/**
	 * This base keeps no records: callers must handle null here and a count of 0 below.
	 */
	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		return null;
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return 0;
	}
}
