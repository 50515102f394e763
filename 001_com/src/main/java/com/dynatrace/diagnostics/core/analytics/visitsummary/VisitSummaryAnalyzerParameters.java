/*
 * Declares the parameters for the visit summary analyzer type, marking it as the default analyzer
 * for visits and as needing no drilldown data.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummary;

import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

public class VisitSummaryAnalyzerParameters extends DefaultAnalyzerParameters {

	private static final long	serialVersionUID	= 1L;

	public VisitSummaryAnalyzerParameters() {
		super(AnalyzerType.visitSummary);
	}

	@Override
	public boolean isDefault() {
		// this is the default analyzer for visits
		return true;
	}

	@Override
	public boolean isRequireDrilldownData() {
		return false;
	}

}
