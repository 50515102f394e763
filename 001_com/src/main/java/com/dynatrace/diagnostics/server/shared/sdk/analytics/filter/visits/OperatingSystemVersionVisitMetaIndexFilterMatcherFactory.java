/*
 * Decides whether a visit's operating-system version is one of the filter values, for
 * operating-system version criteria.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

class OperatingSystemVersionVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, OperatingSystemVersionFilterCriterion> {
	public OperatingSystemVersionVisitMetaIndexFilterMatcherFactory() {
		super(OperatingSystemVersionFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider visit, Set<String> filterValues) throws SerializationException {
		// Exact match required
		String value = visit.getOsVersion();
		// A visit version of "XP" becomes "xp" and matches a stored filter of "xp". A visit that
		// reports no version never matches, and the null check avoids calling toLowerCase on null.
		return value != null && filterValues.contains(value.toLowerCase());
	}
}
