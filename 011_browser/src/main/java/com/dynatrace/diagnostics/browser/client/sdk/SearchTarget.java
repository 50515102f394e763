package com.dynatrace.diagnostics.browser.client.sdk;

/**
 * 
 *  Search target.
 *
 *	Implement this to provide search and optional filter capabilities to a
 * component wrapped with a search box.
 *
 */
public abstract class SearchTarget {
	
	private final boolean isFilterable;
	
	/**
	 * Filtering starts off. While it is on, setText filters instead of searching.
	 */
	private boolean isFilter;
	
	private String text;
	
	/**
	 * The default constructor for the search class
	 * @param isFilterable true if the filtering is possible
	 */
	public SearchTarget(boolean isFilterable) {
		this.isFilterable = isFilterable;
		this.isFilter = false;
	}
	
	/**
	 * @return always true
	 */
	public final boolean isSearchable() {
		return true;	
	}

	
	/**
	 * @return true if the filtering is possible
	 */
	public final boolean isFilterable() {
		return isFilterable;	
	}

	/**
	 * Set the text to the object.
	 * @param text the text to the widget
	 * @return true if filtering is on, otherwise the result of the search for the text
	 */
	public boolean setText(String text) {
		// The text is kept even when not filtering, so turning the filter on later applies the
		// latest text.
		this.text = text;
		if(isFilter) {
			filter(text);
			// Filtering always reports success, so the search field is never marked as a miss
			// while filtering.
			return true;
		} else {
			return find(text);
		}
	}
	
	/**
	 * Forces filtering the info
	 * @param isFilter true turns filtering on
	 */
	final public void setFilter(boolean isFilter) {
		if (isFilter) {
			// If no text has been set yet, this passes null, which filter treats as clearing.
			filter(text);
		} else {
			filter(null);
		}
		this.isFilter = isFilter;
	}
	
	/**
	 * Find the first appearance in the control
	 * @param text to search
	 * @return true if a match was found
	 */
	public abstract boolean find(String text);

	/**
	 * Find the next appearance into the control
	 * @param text to search
	 * @return true if there is a next match or was possible to find
	 */
	public abstract boolean findNext(String text);

	/**
	 * Find the previous appearance into the control
	 * @param text to search
	 * @return true if there is a previous match or was possible to find
	 */
	public abstract boolean findPrevious(String text);

	/**
	 * Filter the table to include rows that match the given filter text
	 * @param test text to filter by, null to clear the filter
	 */
	public void filter(String test) {
		//default empty implementation
	}

}
