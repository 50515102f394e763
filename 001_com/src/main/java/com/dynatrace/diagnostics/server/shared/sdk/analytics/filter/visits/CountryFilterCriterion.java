/*
 * Visit filter criterion holding one lower-cased country name; class initialisation passes a new
 * CountryVisitMetaIndexFilterMatcherFactory to VisitIndexMatcherImpl.register, which compares it
 * with the country of each visit's location.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

/**
 * Filter the visits by the user location country
 * 
 */
public class CountryFilterCriterion extends AbstractVisitFilterCriterion<String> {

	// Register the CountryVisitMetaIndexFilterMatcherFactory
	static {
		VisitIndexMatcherImpl.register(new CountryVisitMetaIndexFilterMatcherFactory());
	}

	public CountryFilterCriterion(String value) {
		// For example, "Austria" is stored as "austria", which the matcher finds after
		// lower-casing a visit country of "AUSTRIA".
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new CountryFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "Country: " + getValue();
	}
}
