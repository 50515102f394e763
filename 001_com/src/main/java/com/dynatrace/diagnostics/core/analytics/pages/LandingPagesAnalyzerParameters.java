/*
 * Parameters for the landing pages analyzer, with no settings of its own; it reports itself as a
 * default analyzer that needs no drilldown data.
 */
package com.dynatrace.diagnostics.core.analytics.pages;

import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

public class LandingPagesAnalyzerParameters extends DefaultAnalyzerParameters {
	private static final long serialVersionUID = 1L;

	public LandingPagesAnalyzerParameters() {
		super(AnalyzerType.landingPages);
		// currently no additional parameter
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
