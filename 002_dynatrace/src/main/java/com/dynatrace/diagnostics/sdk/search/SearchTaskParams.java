package com.dynatrace.diagnostics.sdk.search;

/**
 * What a search looks for: a text (ignoring case), forwards or backwards from the selection.
 */
public class SearchTaskParams {

	private final String searchText;
	private final boolean forward;

	public SearchTaskParams(String searchText, boolean forward) {
		this.searchText = searchText;
		this.forward = forward;
	}

	public String getSearchText() {
		return searchText;
	}

	public boolean isForward() {
		return forward;
	}
}
