/*
 * Visit filter criterion holding one lower-cased city text; class initialisation passes a new
 * CityVisitMetaIndexFilterMatcherFactory to VisitIndexMatcherImpl.register.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

/**
 * Filter the visits by the user location city
 * 
 */
public class CityFilterCriterion extends AbstractVisitFilterCriterion<String> {

	// Register the CityVisitMetaIndexFilterMatcherFactory
	static {
		VisitIndexMatcherImpl.register(new CityVisitMetaIndexFilterMatcherFactory());
	}

	public CityFilterCriterion(String value) {
		// The city matcher uses this value as a substring, so "york" stored here matches a visit
		// city of "New York".
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new CityFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "City: " + getValue();
	}
}
