package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.MethodCallAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

/** The analysis of the Methods dashlet: the method call analyzer reads its record limit and APIs from these parameters. */
public class MethodAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return new MethodCallAnalyzerParameters();
	}
}
