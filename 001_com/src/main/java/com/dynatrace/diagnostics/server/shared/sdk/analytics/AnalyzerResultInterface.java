package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;

import java.util.Collection;

/**
 * Outcome of an analysis: result records or an error, the diagnose timeframe bounds, and a
 * settable server timestamp.
 */
public interface AnalyzerResultInterface {
	public Collection<? extends AnalyzerResultRecordInterface> getResult();
	public boolean hasError();
	public String getError();
	public long getDiagnoseTimeframeEnd();
	public long getDiagnoseTimeframeStart();
	
	public void setServerTimestamp(long serverTimestamp);
	public long getServerTimestamp();

	public boolean isReanalysisRequired();
}
