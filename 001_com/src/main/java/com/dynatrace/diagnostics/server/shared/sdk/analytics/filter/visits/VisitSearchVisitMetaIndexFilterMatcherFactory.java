/*
 * Matches a visit when any search term occurs as a substring of one of its text fields. It tries
 * username, then client IP, then location continent, country, region and city, and returns at the
 * first hit. A visit with no hits, or an empty set of terms, gives false.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Set;

class VisitSearchVisitMetaIndexFilterMatcherFactory extends AbstractVisitMetaIndexFilterMatcherFactory<String, VisitSearchFilterCriterion> {
	public VisitSearchVisitMetaIndexFilterMatcherFactory() {
		super(VisitSearchFilterCriterion.class);
	}

	@Override
	protected boolean matches(VisitMetadataProvider visit, Set<String> filterValues) throws SerializationException {
		// Partial match required
		if (containsSearchTerm(visit.getUsername(), filterValues)) {
			return true;
		}
		if (containsSearchTerm(visit.getClientIP(), filterValues)) {
			return true;
		}
		// The location fields are skipped when the visit has no location, so a visit with no
		// location can match only on username or IP.
		ClientLocationInterface location = visit.getLocation();
		if (location != null) {
			if (containsSearchTerm(location.getContinent(), filterValues)) {
				return true;
			}
			if (containsSearchTerm(location.getCountry(), filterValues)) {
				return true;
			}
			if (containsSearchTerm(location.getRegion(), filterValues)) {
				return true;
			}
			if (containsSearchTerm(location.getCity(), filterValues)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives true if the lowercased value contains any term. Username "JohnSmith" becomes
	 * "johnsmith" and matches the term "smith". A null field gives false.
	 */
	private boolean containsSearchTerm(String value, Set<String> searchTerms) {
		if (value == null) {
			return false;
		}
		for (String searchTerm : searchTerms) {
			// The value is lowercased again for each term; the terms themselves are not changed
			// here.
			if (value.toLowerCase().contains(searchTerm)) {
				return true;
			}
		}
		return false;
	}
}
