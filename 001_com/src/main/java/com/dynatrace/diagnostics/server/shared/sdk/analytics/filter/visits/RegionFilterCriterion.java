/*
 * Holds a region name as a lowercased visit filter value. Loading the class registers the matching
 * factory as a side effect.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

public class RegionFilterCriterion extends AbstractVisitFilterCriterion<String> {
	static {
		VisitIndexMatcherImpl.register(new RegionVisitMetaIndexFilterMatcherFactory());
	}
	
	public RegionFilterCriterion(String value) {
		// A null value throws NullPointerException here. The matcher lowercases the visit's region
		// as well, so "Tyrol" and "tyrol" compare equal.
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new RegionFilterCriterion(getValue());
	}
	
	@Override
	public String getSummary() {
		return "Region: " + getValue();
	}
}
