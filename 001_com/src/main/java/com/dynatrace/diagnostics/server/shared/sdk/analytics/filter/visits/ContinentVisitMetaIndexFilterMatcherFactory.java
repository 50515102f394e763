/*
 * Matches a visit whose location's continent, lower-cased, equals one of the lower-cased names
 * from the active ContinentFilterCriterion instances.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

/**
 * The matcher factory that returns the matcher which matches the continent
 * 
 */
class ContinentVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, ContinentFilterCriterion> {

	public ContinentVisitMetaIndexFilterMatcherFactory() {
		super(ContinentFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider vm, Set<String> values) throws SerializationException {
		ClientLocationInterface clientLocation = vm.getLocation();
		// A missing location or a missing continent yields no match; the null test guards the
		// toLowerCase call below.
		if (clientLocation != null && clientLocation.getContinent() != null) {
			return values.contains(clientLocation.getContinent().toLowerCase());
		} else {
			return false;
		}
	}

}
