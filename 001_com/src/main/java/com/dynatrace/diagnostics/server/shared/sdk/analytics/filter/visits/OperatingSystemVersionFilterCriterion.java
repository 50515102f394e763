/*
 * Holds an operating-system version as a lowercased visit filter value. Loading the class
 * registers the factory that checks visits against it, so that check relies on this class having
 * been initialized once.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

public class OperatingSystemVersionFilterCriterion extends AbstractVisitFilterCriterion<String> {
	static {
		VisitIndexMatcherImpl.register(new OperatingSystemVersionVisitMetaIndexFilterMatcherFactory());
	}

	public OperatingSystemVersionFilterCriterion(String value) {
		// A null value throws NullPointerException here. Lowercasing suits the matcher, which
		// lowercases the visit's version before its set lookup.
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new OperatingSystemVersionFilterCriterion(getValue());
	}
	
	@Override
	public String getSummary() {
		return "OperatingSystemVersion: " + getValue(); //$NON-NLS-1$
	}
}
