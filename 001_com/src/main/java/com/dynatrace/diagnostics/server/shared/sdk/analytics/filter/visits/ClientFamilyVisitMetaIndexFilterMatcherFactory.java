/*
 * Matches a visit whose client family, lower-cased, exactly equals one of the lower-cased family
 * names gathered from the active ClientFamilyFilterCriterion instances.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

/**
 * The matcher factory that returns the matcher which matches the client family
 * 
 */
class ClientFamilyVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, ClientFamilyFilterCriterion> {

	public ClientFamilyVisitMetaIndexFilterMatcherFactory() {
		super(ClientFamilyFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider vm, Set<String> values) throws SerializationException {
		String clientFamily = vm.getClientFamily();
		// A visit with no client family never matches; lower-casing here pairs with the criterion
		// constructor, which makes the match case-insensitive.
		if (clientFamily != null) {
			return values.contains(clientFamily.toLowerCase());
		} else {
			return false;
		}
	}

}
