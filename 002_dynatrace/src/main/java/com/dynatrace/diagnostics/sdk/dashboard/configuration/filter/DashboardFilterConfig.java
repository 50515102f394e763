package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

/**
 * The filter of a dashboard: takes the criteria that may be set on dashboards. Its dashlets
 * inherit these criteria (see {@link PortletFilterConfig}).
 */
public class DashboardFilterConfig extends AbstractFilterConfig {

	@Override
	public boolean supports(Class<? extends AbstractFilterCriterion> criterionClass) {
		return true;
	}

	/** Takes the criterion only if it may be set on dashboards. */
	@Override
	public boolean addCriterion(AbstractFilterCriterion criterion) {
		if (criterion == null || !criterion.isApplicableForDashboards()) {
			return false;
		}
		return super.addCriterion(criterion);
	}
}
