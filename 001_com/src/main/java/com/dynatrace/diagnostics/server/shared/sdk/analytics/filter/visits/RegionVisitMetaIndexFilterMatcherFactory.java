/*
 * Decides whether the region in a visit's location is one of the filter values, for region
 * criteria.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

class RegionVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, RegionFilterCriterion> {
	public RegionVisitMetaIndexFilterMatcherFactory() {
		super(RegionFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider visit, Set<String> filterValues) throws SerializationException {
		// The region is read twice from this location, once for the null check and once for the
		// lookup.
		ClientLocationInterface location = visit.getLocation();
		// A visit with no location, or with a location that has no region, never matches.
		// Returning early also avoids calling toLowerCase on null.
		if (location == null || location.getRegion() == null) {
			return false;
		}
		// Exact match required
		return filterValues.contains(location.getRegion().toLowerCase());
	}
}
