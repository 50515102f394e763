/*
 * Bundles a session reference with a visit search query so both can be passed around as one value.
 * There are no setters, so the pair is fixed at construction.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;

/**
 * Wrapper class for the search visits request.
 *
 */
public class SearchVisitsRequestInfo {
	
	private SessionReference sessionReference;
	private SearchVisitsQuery searchQuery;
	
	/**
	 * Stores both arguments as given, with no null checks.
	 */
	public SearchVisitsRequestInfo (SessionReference sessionReference, SearchVisitsQuery searchQuery) {
		this.sessionReference = sessionReference;
		this.searchQuery = searchQuery;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public SearchVisitsQuery getSearchQuery() {
		return searchQuery;
	}
}
