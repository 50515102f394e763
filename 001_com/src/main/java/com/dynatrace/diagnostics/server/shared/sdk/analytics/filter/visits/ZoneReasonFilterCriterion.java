/*
 * Holds a VisitZoneReason as a visit filter value. Loading the class registers the factory that
 * compares a visit's experience zone reason with it.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;

public class ZoneReasonFilterCriterion extends AbstractVisitFilterCriterion<VisitZoneReason> {
	
	static {
		VisitIndexMatcherImpl.register(new ZoneReasonVisitMetaIndexFilterMatcherFactory());
	}

	public ZoneReasonFilterCriterion(VisitZoneReason value) {
		// The value is passed on unchanged, with no null check here.
		super(value);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The copy shares the same VisitZoneReason instance.
		return new ZoneReasonFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "ZoneReason: " + getValue();
	}

}
