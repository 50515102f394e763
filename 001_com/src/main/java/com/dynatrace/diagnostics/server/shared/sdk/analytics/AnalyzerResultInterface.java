package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;

import java.util.Collection;

/**
 * Outcome of an analysis: result records or an error, the diagnose timeframe bounds, and a
 * settable server timestamp.
 */
public interface AnalyzerResultInterface {

	/** Why an analysis failed. Serializers store it by its name. */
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
		analysis_cache_forced_but_not_available
	}

	/** Whether and how the analysis cache served a result. Serializers store it by its ordinal. */
	public enum AnalysisCacheResultState {
		OMITTED, NO_CONFIG_FOR_REQUEST, AC_NOT_AVAILABLE, AC_USED, FORCED_BUT_NOT_USED;

		public static AnalysisCacheResultState fromOrd(int ord) {
			return values()[ord];
		}
	}
	public Collection<? extends AnalyzerResultRecordInterface> getResult();
	public boolean hasError();
	public String getError();
	public long getDiagnoseTimeframeEnd();
	public long getDiagnoseTimeframeStart();
	
	public void setServerTimestamp(long serverTimestamp);
	public long getServerTimestamp();

	public boolean isReanalysisRequired();
}
