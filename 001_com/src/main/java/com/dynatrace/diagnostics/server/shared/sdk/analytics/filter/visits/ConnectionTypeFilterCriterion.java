/*
 * Visit filter criterion holding one lower-cased connection type; class initialisation passes a
 * new ConnectionTypeVisitMetaIndexFilterMatcherFactory to VisitIndexMatcherImpl.register, which
 * matches it by equality against each visit's lower-cased connection type.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Objects;

/**
 * Filter the visits by the user connection type
 * 
 */
public class ConnectionTypeFilterCriterion extends AbstractVisitFilterCriterion<String> {

	// Register the ConnectionTypeVisitMetaIndexFilterMatcherFactory
	static {
		VisitIndexMatcherImpl.register(new ConnectionTypeVisitMetaIndexFilterMatcherFactory());
	}

	public ConnectionTypeFilterCriterion(String value) {
		super(Objects.requireNonNull(value).toLowerCase());
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ConnectionTypeFilterCriterion(getValue());
	}

	@Override
	public String getSummary() {
		// Shows the stored lower-cased value; for example, a criterion built from "WiFi"
		// summarises as "ConnectionType: wifi".
		return "ConnectionType: " + getValue();
	}
}
