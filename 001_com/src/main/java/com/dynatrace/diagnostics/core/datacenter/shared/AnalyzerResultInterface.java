/*
 * Declares what a finished analyzer run reports: its records and description, the error kind and
 * message, the diagnose timeframe, the server timestamp, and counts of analyzed paths, ignored
 * read errors and matching paths. Two enums give the error kinds and the ways the analysis cache
 * was or was not used. The only setters are for the server timestamp and for the cache state with
 * its valid-data percentage.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

import java.util.Collection;

/**
 * The result of one analyzer run: its records, or why there are none, and how the run went
 * (paths analyzed, record limit, preview, use of the analysis cache).
 */
public interface AnalyzerResultInterface {

	public enum ErrorType {
		canceled,
		init_no_session_specified,
		init_session_unknown,
		init_no_analyzer_type_specified,
		init_analyzer_type_unknown,
		missing_permission,
		license_expired,
		low_client_memory,
		low_server_memory,
		record_limit_reached,
		unexpected_exception_analyzer_run,
		analysis_cache_forced_but_not_available,
		/** The license does not cover the analysis. */
		insufficient_license
	}

	public enum AnalysisCacheResultState {
		OMITTED, NO_CONFIG_FOR_REQUEST, AC_NOT_AVAILABLE, AC_USED, FORCED_BUT_NOT_USED;

		/**
		 * Turns an ordinal back into a state, so the order of the constants must not change; an
		 * ordinal outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		 */
		public static AnalysisCacheResultState fromOrd(int ord) {
			return values()[ord];
		}

		/**
		 * Only AC_USED counts as use; FORCED_BUT_NOT_USED and every other state return false.
		 */
		public boolean isAnalysisCacheUsed() {
			return this == AC_USED;
		}
	}

	public Collection<? extends AnalyzerResultRecordInterface> getResult();

	public AnalyzerResultDescriptionInterface getResultDescription();

	public AnalyzerType getAnalyzerType();

	public boolean hasError();

	public ErrorType getErrorType();

	public String getErrorMessage();

	public long getDiagnoseTimeframeEnd();

	public long getDiagnoseTimeframeStart();

	public void setServerTimestamp(long serverTimestamp);

	public long getServerTimestamp();

	public boolean isReanalysisRequired();

	public int getRecordLimit();

	public int getNumberOfIgnoredReadErrors();

	public int getNumberOfAnalyzedPaths();

	public boolean isAnalysisPreview();

	public long getTotalNumberOfMatchingPaths();

	/** In milliseconds. */
	public int getExpectedTimeForExactAnalysis();

	/**
	 * The state and the valid-data percentage are passed in one call, so they are always set as a
	 * pair.
	 */
	public void setAnalysisCacheResultInfo(AnalysisCacheResultState resultState, float validDataPercentage);

	public float getAnalysisCacheValidDataPercentage();

	public AnalysisCacheResultState getAnalysisCacheResultState();

	public DbAgentsConfig getAvailableDbAgents();
}
