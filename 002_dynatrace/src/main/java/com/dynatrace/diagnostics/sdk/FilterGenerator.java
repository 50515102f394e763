/*
 * Declares the service contract that turns a portlet's data source configuration, a timeframe,
 * path identifiers, fixed filters and the portlet type into a set of filter criteria.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

import java.util.Collection;
import java.util.Set;

public interface FilterGenerator {

	/**
	 * fixedFilters is typed as Collection<?>, so implementations get no compile-time element type
	 * and have to inspect the elements themselves.
	 */
	public Set<AbstractFilterCriterion> createFilterCriteria(PortletConfig<?> dataSourceConfig,
															 LocationIndependentTimeframe timeframe, 
															 Collection<ExtendedPathIdentifier> pathIdentifiers,
															 Collection<?> fixedFilters, 
															 PortletTypeInterface portletType);
}
