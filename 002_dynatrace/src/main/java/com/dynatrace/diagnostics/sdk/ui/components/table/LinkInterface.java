package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;

/**
 * A generic hyperlink
 */
public interface LinkInterface {
	/**
	 * Returns the url with already inserted base url
	 * 
	 * @param baseUrl The base url of the dynaTrace server
	 * @return The full url of the link
	 */
	public String getUrl(String baseUrl);

	/**
	 * Appends the given session references, if not already set
	 * 
	 * @param sourceReference sets the source session reference of the link
	 * @param compareReference sets the compare session reference of the link
	 * @param filters adds a session filter to the list of filters that is already set
	 */
	public void appendSessionReferences(SessionReference sourceReference, SessionReference compareReference, List<String> filters);
}
