package com.dynatrace.diagnostics.sdk.analytics;

/**
 * An analysis without special APIs and without parameters of its own; subclasses tell what
 * theirs supports. They keep their special APIs in {@link #supportedApis}.
 */
public class DefaultAnalyticsDescriptor implements AnalyticsDescriptorInterface {

	protected String[] supportedApis;

	@Override
	public boolean supportsSpecialApis() {
		return false;
	}

	@Override
	public String[] getSupportedSpecialApis() {
		return supportedApis;
	}

	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return null;
	}
}
