/*
 * Holds a Zone as a visit filter value. Loading the class registers the factory that compares a
 * visit's experience zone with it.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.uem.Zone;

public class ZoneFilterCriterion extends AbstractVisitFilterCriterion<Zone> {
	
	static {
		VisitIndexMatcherImpl.register(new ZoneVisitMetaIndexFilterMatcherFactory());
	}

	public ZoneFilterCriterion(Zone value) {
		// Unlike the string criteria, the value is passed on unchanged, with no null check or
		// lowercasing.
		super(value);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ZoneFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		// The summary text comes from the Zone's string form.
		return "Zone: " + getValue();
	}

}
