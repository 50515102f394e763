package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

/**
 * The matcher factory that returns the matcher which matches the client version
 * 
 */
class ClientVersionVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, ClientVersionFilterCriterion> {

	public ClientVersionVisitMetaIndexFilterMatcherFactory() {
		super(ClientVersionFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider vm, Set<String> values) throws SerializationException {
		// A visit without a client version never matches. Otherwise both sides are compared as
		// whole strings after lowercasing.
		String clientVersion = vm.getClientVersion();
		if (clientVersion != null) {
			// The client version match is case-insensitive
			return values.contains(clientVersion.toLowerCase());
		} else {
			return false;
		}
	}

}
