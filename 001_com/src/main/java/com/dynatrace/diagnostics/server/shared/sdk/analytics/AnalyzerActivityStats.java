/*
 * Holds two counter maps, one keyed by analyzer type and one by user id, and hands them out
 * unchanged through its getters.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.global.counter.SimpleCounter;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

import java.util.Map;

/**
 * Simple DTO class holding counters of analyzer calls by analyzer type and by user id.
 */
public class AnalyzerActivityStats {

	private final Map<AnalyzerType, SimpleCounter> statsByAnalyzerType;
	private final Map<String, SimpleCounter> statsByUserId;

	/**
	 * Stores the given maps directly; later changes to them by the caller show through the
	 * getters.
	 */
	public AnalyzerActivityStats(Map<AnalyzerType, SimpleCounter> statsByAnalyzerType, Map<String, SimpleCounter> statsByUserId) {
		this.statsByAnalyzerType = statsByAnalyzerType;
		this.statsByUserId = statsByUserId;
	}

	public Map<AnalyzerType, SimpleCounter> getStatsByAnalyzerType() {
		return statsByAnalyzerType;
	}

	public Map<String, SimpleCounter> getStatsByUserId() {
		return statsByUserId;
	}

}
