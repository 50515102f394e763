/*
 * Matches a visit whose location type is one of the types gathered from the active
 * LocationTypeFilterCriterion instances of a filter; the types are compared directly, without any
 * case folding.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

/**
 * The matcher factory that returns the matcher which matches the user location type
 * 
 */
class LocationTypeVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<ClientLocationInterface.LocationType, LocationTypeFilterCriterion> {

	public LocationTypeVisitMetaIndexFilterMatcherFactory() {
		super(LocationTypeFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider vm, Set<ClientLocationInterface.LocationType> values) throws SerializationException {
		ClientLocationInterface clientLocation = vm.getLocation();
		// A visit missing its location or its location type never matches, so the set lookup only
		// sees non-null types.
		if (clientLocation != null && clientLocation.getType() != null) {
			return values.contains(clientLocation.getType());
		} else {
			return false;
		}
	}
}
