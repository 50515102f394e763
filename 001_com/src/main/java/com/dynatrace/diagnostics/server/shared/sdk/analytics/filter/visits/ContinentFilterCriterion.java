/*
 * Visit filter criterion holding one lower-cased continent name; class initialisation passes a new
 * ContinentVisitMetaIndexFilterMatcherFactory to VisitIndexMatcherImpl.register, which compares it
 * with the continent of each visit's location.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

/**
 * Filter the visits by the user location continent
 * 
 */
public class ContinentFilterCriterion extends AbstractVisitFilterCriterion<String> {

	// Register the ContinentVisitMetaIndexFilterMatcherFactory
	static {
		VisitIndexMatcherImpl.register(new ContinentVisitMetaIndexFilterMatcherFactory());
	}

	public ContinentFilterCriterion(String value) {
		// The name is stored lower-cased because the matcher lower-cases the visit's continent
		// before its exact set lookup.
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ContinentFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "Continent: " + getValue();
	}
}
