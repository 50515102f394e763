/*
 * Decides whether a visit's operating-system family is one of the filter values, for
 * operating-system family criteria.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

class OperatingSystemFamilyVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, OperatingSystemFamilyFilterCriterion> {
	public OperatingSystemFamilyVisitMetaIndexFilterMatcherFactory() {
		super(OperatingSystemFamilyFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider visit, Set<String> filterValues) throws SerializationException {
		// Exact match required
		String value = visit.getOsFamily();
		// A visit family of "Windows" becomes "windows" and matches a stored filter of "windows".
		// A visit that reports no family never matches, and the null check keeps toLowerCase from
		// being called on null.
		return value != null && filterValues.contains(value.toLowerCase());
	}
}
