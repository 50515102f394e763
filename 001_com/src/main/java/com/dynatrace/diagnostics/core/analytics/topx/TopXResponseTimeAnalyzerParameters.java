/*
 * Parameters for the top-X response-time analyzer, marked as default and declaring that no
 * drilldown data is needed.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

public class TopXResponseTimeAnalyzerParameters extends DefaultAnalyzerParameters {

	private static final long serialVersionUID = 1L;

	public TopXResponseTimeAnalyzerParameters() {
		// Binds these parameters to the topXResponseTime analyzer type.
		super(AnalyzerType.topXResponseTime);
	}

	@Override
	public boolean isDefault() {
		return true;
	}

	@Override
	public boolean isRequireDrilldownData() {
		return false;
	}
}
