/*
 * Visit filter criterion holding one lower-cased client version; class initialisation passes a new
 * ClientVersionVisitMetaIndexFilterMatcherFactory to VisitIndexMatcherImpl.register, which
 * compares it case-insensitively with each visit's client version.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

/**
 * Filter the visits by the user client version
 * 
 */
public class ClientVersionFilterCriterion extends AbstractVisitFilterCriterion<String> {

	// Register the ClientVersionVisitMetaIndexFilterMatcherFactory
	static {
		VisitIndexMatcherImpl.register(new ClientVersionVisitMetaIndexFilterMatcherFactory());
	}

	public ClientVersionFilterCriterion(String value) {
		// A null value throws NullPointerException; for example, "Beta" is stored as "beta".
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ClientVersionFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		return "ClientVersion: " + getValue();
	}
}
