package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

/**
 * A filter configuration that takes criteria of every kind.
 */
public class GenericFilterConfig extends AbstractFilterConfig {

	@Override
	public boolean supports(Class<? extends AbstractFilterCriterion> criterionClass) {
		return true;
	}
}
