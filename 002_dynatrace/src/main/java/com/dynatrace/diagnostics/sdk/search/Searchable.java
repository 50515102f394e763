package com.dynatrace.diagnostics.sdk.search;

/**
 * Data that can be searched for a text.
 */
public interface Searchable {

	/** The next element that holds the text; null if none does. */
	Object search(SearchTaskParams parameters);
}
