/*
 * Supplies the analytics descriptor for entry point analysis, differing from the default
 * descriptor only in creating EntryPointAnalyzerParameters as its default parameters.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.entrypoints;

import com.dynatrace.diagnostics.core.analytics.EntryPointAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

public class EntryPointsAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return new EntryPointAnalyzerParameters();
	}
	
}
