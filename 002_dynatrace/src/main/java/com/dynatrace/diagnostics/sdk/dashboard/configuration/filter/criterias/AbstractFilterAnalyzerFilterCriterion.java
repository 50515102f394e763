package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;

/**
 * A criterion that lets pass what a filtering analyzer selects: it names the analyzer and the
 * parameters the analyzer runs with.
 */
public abstract class AbstractFilterAnalyzerFilterCriterion extends AbstractFilterCriterion {

	/** The id of the filtering analyzer. */
	public abstract String getAnalyzerId();

	/** The parameters the filtering analyzer runs with. */
	public abstract AnalyzerParameters getAnalyzerParameters();
}
