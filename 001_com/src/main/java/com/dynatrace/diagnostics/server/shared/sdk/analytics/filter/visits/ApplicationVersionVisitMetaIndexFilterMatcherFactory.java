/*
 * Matches a visit when its application version, lower-cased, equals one of the lower-cased values
 * from the active ApplicationVersionFilterCriterion instances; the set lookup is exact, not a
 * substring test.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

/**
 * The matcher factory that returns the matcher which matches the application version
 * 
 */
class ApplicationVersionVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, ApplicationVersionFilterCriterion> {

	public ApplicationVersionVisitMetaIndexFilterMatcherFactory() {
		super(ApplicationVersionFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider vm, Set<String> values) throws SerializationException {
		String applicationVersion = vm.getApplicationVersion();
		// A visit with no application version never matches, whatever values are set.
		if (applicationVersion != null) {
			// The application version match is case-insensitive
			return values.contains(applicationVersion.toLowerCase());
		} else {
			return false;
		}
	}

}
