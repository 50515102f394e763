package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The filter of a dashboard: takes the criteria that may be set on dashboards. Its dashlets
 * inherit these criteria (see {@link PortletFilterConfig}).
 */
public class DashboardFilterConfig extends AbstractFilterConfig {

	@Override
	public boolean supports(Class<? extends AbstractFilterCriterion> criterionClass) {
		return true;
	}

	/**
	 * The criterion types this filter supports. A dashboard filter supports every type, so the set
	 * can only be asked whether it contains a type; it cannot be listed.
	 */
	public Set<Class<? extends AbstractFilterCriterion>> getSupportedTypes() {
		return new AbstractSet<Class<? extends AbstractFilterCriterion>>() {

			@Override
			public boolean contains(Object o) {
				return o instanceof Class && AbstractFilterCriterion.class.isAssignableFrom((Class<?>) o)
						&& supports(((Class<?>) o).asSubclass(AbstractFilterCriterion.class));
			}

			@Override
			public Iterator<Class<? extends AbstractFilterCriterion>> iterator() {
				throw new UnsupportedOperationException("all criterion types"); //$NON-NLS-1$
			}

			@Override
			public int size() {
				throw new UnsupportedOperationException("all criterion types"); //$NON-NLS-1$
			}
		};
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
