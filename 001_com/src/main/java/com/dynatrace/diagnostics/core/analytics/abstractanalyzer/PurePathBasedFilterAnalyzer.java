package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

/**
 * A PurePath based analyzer that also works as a filtering analyzer.
 */
public interface PurePathBasedFilterAnalyzer extends FilteringAnalyzer, PurePathBasedAnalyzer {
	// no functions
}
