/*
 * Matches a visit whose location's country, lower-cased, exactly equals one of the values from the
 * active CountryFilterCriterion instances; unlike the city matcher, partial names do not match.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

/**
 * The matcher factory that returns the matcher which matches the country
 * 
 */
class CountryVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, CountryFilterCriterion> {

	public CountryVisitMetaIndexFilterMatcherFactory() {
		super(CountryFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider vm, Set<String> values) throws SerializationException {
		ClientLocationInterface clientLocation = vm.getLocation();
		// Visits with no location or no country never match; the null check protects the
		// toLowerCase call below.
		if (clientLocation != null && clientLocation.getCountry() != null) {
			return values.contains(clientLocation.getCountry().toLowerCase());
		} else {
			return false;
		}
	}

}
