package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Generic interface for any analyzer class. Does not say anything about the actual analysis methods to be implemented, as these depend on the input data.
 */
public interface Analyzer {

	/**
	 * Passes external filters to the analyzer.
	 *
	 * @param filterConfig the filters to be applied
	 */
	public void applyExternalFilters(FilterConfigInterface filterConfig);

	public Collection<? extends AnalyzerResultRecordInterface> getRecords();

	public int getNumberOfAnalyzedItems();

	/**
	 * Null means the analyzer has no result description; AbstractAnalyzer returns null by default.
	 */
	@Nullable
	public AnalyzerResultDescriptionInterface getResultDescription();

	public double getDiagnoseTimeframeStart();

	public double getDiagnoseTimeframeEnd();
}
