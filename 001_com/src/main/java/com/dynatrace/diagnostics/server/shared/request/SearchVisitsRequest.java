/*
 * Pairs a visit search query with the session to search in. Both are stored as given in the
 * constructor, without null checks, and exposed only through getters.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;

public class SearchVisitsRequest {

	private SearchVisitsQuery searchQuery;
	private SessionReference sessionReference;

	public SearchVisitsRequest(SessionReference sessionReference, SearchVisitsQuery searchQuery) {
		this.sessionReference = sessionReference;
		this.searchQuery = searchQuery;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public SearchVisitsQuery getSearchQuery() {
		return this.searchQuery;
	}	
}
