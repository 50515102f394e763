package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.analytics.PurePathAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

/**
 * The analysis of the PurePaths dashlet: its analyzer runs with PurePath analyzer parameters (named in the
 * dashlet type's entry of META-INF/portlettypes.tsv).
 */
public class PurePathAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return new PurePathAnalyzerParameters();
	}
}
