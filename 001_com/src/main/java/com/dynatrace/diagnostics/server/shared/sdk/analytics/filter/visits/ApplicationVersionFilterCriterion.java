/*
 * Visit filter criterion holding one lower-cased application version; class initialisation passes
 * a new ApplicationVersionVisitMetaIndexFilterMatcherFactory to VisitIndexMatcherImpl.register,
 * and that factory gathers the versions of the active criteria.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

/**
 * Filter the visits by the application version
 * 
 */
public class ApplicationVersionFilterCriterion extends AbstractVisitFilterCriterion<String> {

	// Register the ApplicationVersionVisitMetaIndexFilterMatcherFactory
	static {
		VisitIndexMatcherImpl.register(new ApplicationVersionVisitMetaIndexFilterMatcherFactory());
	}

	public ApplicationVersionFilterCriterion(String value) {
		// A null value throws NullPointerException; lower-casing pairs with the matcher's
		// lower-casing of the visit value, so "V1.2" and "v1.2" match.
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ApplicationVersionFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "ApplicationVersion: " + getValue();
	}
}
