package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.analytics.PurePathAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

/** The analysis of the PurePaths dashlet: the PurePath analyzer reads its record limit from these parameters. */
public class PurePathAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return new PurePathAnalyzerParameters();
	}
}
