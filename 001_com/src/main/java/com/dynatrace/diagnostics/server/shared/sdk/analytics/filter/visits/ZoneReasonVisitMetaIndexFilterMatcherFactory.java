/*
 * Decides whether a visit's experience zone reason is one of the filter values, for zone reason
 * criteria.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

class ZoneReasonVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<VisitZoneReason, ZoneReasonFilterCriterion> {
	public ZoneReasonVisitMetaIndexFilterMatcherFactory() {
		super(ZoneReasonFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider visit, Set<VisitZoneReason> filterValues) throws SerializationException {
		VisitZoneReason value = visit.getExperienceZoneReason();
		// Matching follows the set's contains, which for standard sets relies on the value's
		// equals and hashCode. There is no case folding, and a visit with no reason never matches.
		return value != null && filterValues.contains(value);
	}

}
