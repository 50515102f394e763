/*
 * Parameters for the visitSummaryLight analyzer type. They mark it as a default analyzer that
 * needs no drilldown data and add no settings of their own.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummarylight;

import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

public class VisitSummaryLightAnalyzerParameters extends DefaultAnalyzerParameters {

	private static final long serialVersionUID = 1L;

	public VisitSummaryLightAnalyzerParameters() {
		super(AnalyzerType.visitSummaryLight);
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
