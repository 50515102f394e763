package com.dynatrace.diagnostics.core.analytics;

/**
 * A class to store the results of a pre-analysis. It contains the numbers of
 * paths that match the analysis query as well as the path analysis rate and the
 * resulting number of matching preview paths.
 */
public class PreAnalysisResult {

	// Number of paths that match the query
	private long matchingPathCount = 0L;
	// Total number of paths
	private long totalPathCount = 0L;
	// Value of sampling rate (calculated to meet the target number of matching paths)
	private int pathAnalysisRate = 1;
	// Duration of pre analysis
	private long preAnalysisDuration = 0L;
	// The number of paths that are visited during the preAnalysis
	private long visitedPathCount;

	/**
	 * The add methods accumulate over calls and are never reset.
	 */
	public void addMatchingPathCount(long matchingPathCount) {
		this.matchingPathCount += matchingPathCount;
	}

	public long getMatchingPathCount() {
		return matchingPathCount;
	}

	public void addTotalPathCount(final long totalPathCount) {
		assert totalPathCount >= 0;
		this.totalPathCount += totalPathCount;
	}

	public long getTotalPathCount() {
		return totalPathCount;
	}

	public void setPathAnalysisRate(int pathAnalysisRate) {
		// The rate defaults to 1. The check runs only when assertions are enabled.
		assert pathAnalysisRate >= 1;
		this.pathAnalysisRate = pathAnalysisRate;
	}

	/**
	 * This skips the >= 1 check, so 0 or negative rates are stored as given.
	 */
	public void setPathAnalysisRateWithoutAssertion(int pathAnalysisRate) {
		this.pathAnalysisRate = pathAnalysisRate;
	}

	public int getPathAnalysisRate() {
		return pathAnalysisRate;
	}

	public void setPreAnalysisDuration(long preAnalysisDuration) {
		this.preAnalysisDuration = preAnalysisDuration;
	}

	@Override
	public String toString() {
		return "PreAnalysis took: " + preAnalysisDuration + "ms.\n Total path count = " + totalPathCount + "\n Matching path count = " + matchingPathCount + "\n Total visited path count = "
				+ visitedPathCount + "\n Filtered paths per second = " + getFilteredPathsPerSecond() + "\n Proposed analysis preview rate = " + pathAnalysisRate;
	}

	public void addVisitedPathCount(long visitedPathCount) {
		this.visitedPathCount += visitedPathCount;
	}

	public long getVisitedPathCount() {
		return visitedPathCount;
	}

	public long getFilteredPathsPerSecond() {
		// Visited paths per second: 5000 visited in 2000 ms gives 2500. A duration of 0 gives
		// Long.MAX_VALUE, or 0 if nothing was visited.
		return Math.round(getVisitedPathCount() / (preAnalysisDuration / 1000.0));
	}
}
