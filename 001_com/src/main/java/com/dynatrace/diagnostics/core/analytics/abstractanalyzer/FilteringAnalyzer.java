package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

/**
 * An analyzer whose filter decision on the most recent item can be asked for afterwards.
 */
public interface FilteringAnalyzer extends Analyzer {
	
	/**
	 * Tells whether the last item passed to this analyzer was accepted by the filter.
	 */
	boolean lastItemMatched();
	
}
