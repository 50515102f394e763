/*
 * Registers the categorization analyzer type as a default analyzer that needs no drilldown data,
 * which suits an analyzer that reads only a root path attachment.
 */
package com.dynatrace.diagnostics.core.analytics.categorization;

import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

public class CategorizationAnalyzerParameters extends DefaultAnalyzerParameters {

	private static final long serialVersionUID = 1L;

	public CategorizationAnalyzerParameters() {
		super(AnalyzerType.categorization);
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
