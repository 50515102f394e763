package com.dynatrace.diagnostics.portlets.synchronization;

import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

/**
 * Analytics descriptor of the synchronization dashlet: its analyzer has no parameters of its own,
 * so a run gets the default parameters of its type.
 */
public class SynchronizationAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return new DefaultAnalyzerParameters(AnalyzerType.synchronization);
	}
}
