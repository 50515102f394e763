/*
 * Holds a lowercased search term for free-text visit search. Loading the class registers the
 * factory that looks for the term across several visit fields.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

public class VisitSearchFilterCriterion extends AbstractVisitFilterCriterion<String> {
	static {
		VisitIndexMatcherImpl.register(new VisitSearchVisitMetaIndexFilterMatcherFactory());
	}

	public VisitSearchFilterCriterion(String value) {
		// A null term throws NullPointerException here. The matcher lowercases each field and
		// searches in it for the term, so a term must be lowercase to match at all.
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new VisitSearchFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "Visit search: " + getValue();
	}
}
