/*
 * Describes the Exceptions diagnostic analysis: it reports support for special APIs, names the two
 * it handles and creates ExceptionAnalyzerParameters as the default parameters.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.exception;

import com.dynatrace.diagnostics.core.analytics.ExceptionAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

/**
 * AnalyticsDescriptor definition for the Exceptions diagnostic portlet.
 */
public class ExceptionAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public boolean supportsSpecialApis() {
		return true;
	}

	@Override
	public String[] getSupportedSpecialApis() {
		// The array is built on the first call, and later calls return that same instance.
		if (supportedApis == null) {
			supportedApis = new String[] { "Exception", ".NET Exception" };
		}
		return supportedApis;
	}
	
	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return new ExceptionAnalyzerParameters();
	}
}
