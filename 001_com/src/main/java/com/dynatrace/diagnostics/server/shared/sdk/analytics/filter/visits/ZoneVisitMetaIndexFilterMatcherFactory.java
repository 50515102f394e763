/*
 * Decides whether a visit's experience zone is one of the filter values, for zone criteria.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

class ZoneVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<Zone, ZoneFilterCriterion> {
	public ZoneVisitMetaIndexFilterMatcherFactory() {
		super(ZoneFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider visit, Set<Zone> filterValues) throws SerializationException {
		Zone value = visit.getExperienceZone();
		// Membership follows the set's contains, which for standard sets relies on Zone's equals
		// and hashCode. A visit with no experience zone never matches.
		return value != null && filterValues.contains(value);
	}
}
