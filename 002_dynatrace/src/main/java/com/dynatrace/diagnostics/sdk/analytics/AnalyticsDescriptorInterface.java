package com.dynatrace.diagnostics.sdk.analytics;

/**
 * What a kind of analysis dashlet supports: the special APIs it can be restricted to and the
 * analyzer parameters a new dashlet starts with.
 */
public interface AnalyticsDescriptorInterface {

	/** Whether the analysis can be restricted to special APIs. */
	boolean supportsSpecialApis();

	/** The special APIs the analysis can be restricted to; null if none. */
	String[] getSupportedSpecialApis();

	/** The parameters of a new analysis; null if it has none. */
	AnalyzerParameters createDefaultAnalyzerParameters();
}
