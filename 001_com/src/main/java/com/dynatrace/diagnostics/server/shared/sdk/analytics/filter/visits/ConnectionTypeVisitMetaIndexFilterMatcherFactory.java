/*
 * Matches a visit whose connection type, lower-cased, equals one of the values from the active
 * ConnectionTypeFilterCriterion instances of a filter.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

/**
 * The matcher factory that returns the matcher which matches the user connection type
 * 
 */
class ConnectionTypeVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, ConnectionTypeFilterCriterion> {

	public ConnectionTypeVisitMetaIndexFilterMatcherFactory() {
		super(ConnectionTypeFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider vm, Set<String> values) throws SerializationException {
		String connectionType = vm.getConnectionType();
		// Visits without a connection type never match; for example, a visit type of "DSL" matches
		// the stored value "dsl".
		if (connectionType != null) {
			return values.contains(connectionType.toLowerCase());
		} else {
			return false;
		}
	}

}
