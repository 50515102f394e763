/*
 * Visit filter criterion holding one lower-cased client family name; class initialisation passes a
 * new ClientFamilyVisitMetaIndexFilterMatcherFactory to VisitIndexMatcherImpl.register so the
 * family of each active criterion can be matched.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

/**
 * Filter the visits by the user client family
 * 
 */
public class ClientFamilyFilterCriterion extends AbstractVisitFilterCriterion<String> {

	// Register the ClientFamilyVisitMetaIndexFilterMatcherFactory
	static {
		VisitIndexMatcherImpl.register(new ClientFamilyVisitMetaIndexFilterMatcherFactory());
	}

	public ClientFamilyFilterCriterion(String value) {
		// Lower-casing makes the later comparison case-insensitive, since the matcher lower-cases
		// the visit's family too.
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ClientFamilyFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "ClientFamily: " + getValue();
	}
}
