package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

/**
 * This class represents parameters for PureModelAnalyzer.
 */
public class PureModelAnalyzerParameters extends DefaultAnalyzerParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of this class.
	 */
	public PureModelAnalyzerParameters() {
		super(AnalyzerType.pureModel);
	}

	@Override
	public boolean isDefault() {
		// Always reports itself as default.
		return true;
	}

	@Override
	public boolean isRequireDrilldownData() {
		// This analyzer never asks for drilldown data.
		return false;
	}

}
