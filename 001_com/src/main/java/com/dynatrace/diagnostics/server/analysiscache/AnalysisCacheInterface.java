package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

/**
 * Creates cache keys for analysis requests and runs cache operations on demand
 */
public interface AnalysisCacheInterface extends RequestResponseHandlerAdapter {

	/**
	 * @param systemProfile	system profile in question
	 * @param analyzerType analyzer type
	 * @param splitByExecPathSelector the exec path splitting used in the dashboard
	 * @param analyzerParams parameters passed to the analyzer
	 * @return the cache key representation of the incoming personalization object
	 */
	AnalysisCacheKey getKeyForRequest(String systemProfile, AnalyzerType analyzerType, DefaultExecPathSelector splitByExecPathSelector, AnalyzerParameters analyzerParams, FilterConfigInterface filter);
	
	/**
	 * @param cachKey the cache key (cannot be null)
	 * @param startTimestamp the timestamp of the period start (inclusive)
	 * @param endTimestamp the timestamp of the period end (exclusive)
	 * @param inclusive if set to <code>true</code> the resulting period includes as many as possible cached data if it is bigger or equal to the requested period; if set to <code>false</code> the resulting period includes as many as possible cached data that are smaller or equal to the requested period
	 * @param mergeStrategy the cached analysis results will be post-processed with the passed merge strategy (including shallow clone)
	 * @return an analysis cache result object representing cache hits and misses 
	 */
	AnalysisCacheResult get(AnalysisCacheKey cachKey, long startTimestamp, long endTimestamp,
			boolean inclusive, MergeStrategy<?, ?, ?> mergeStrategy);
	
}
