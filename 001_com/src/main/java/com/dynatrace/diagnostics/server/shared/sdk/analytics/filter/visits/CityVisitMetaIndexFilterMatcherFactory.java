/*
 * Matches a visit whose city, lower-cased, contains any of the lower-cased texts from the active
 * CityFilterCriterion instances, unlike the other string matchers, which need an exact equal.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

/**
 * The matcher factory that returns the matcher which matches the city
 * 
 */
public class CityVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, CityFilterCriterion> {

	public CityVisitMetaIndexFilterMatcherFactory() {
		super(CityFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider vm, Set<String> values) throws SerializationException {
		ClientLocationInterface clientLocation = vm.getLocation();
		if (clientLocation != null && clientLocation.getCity() != null) {
			// The city match is case-insensitive
			for (String value : values) {
				// Each value is checked in turn with contains and the first hit returns true; for
				// example, the value "san" matches both "San Jose" and "Santiago".
				if (clientLocation.getCity().toLowerCase().contains(value)) {
					return true;
				}
			}
		}

		return false;
	}

}
