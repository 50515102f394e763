package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;

/**
 * Generic hyperlink without any transformation
 */
public class Hyperlink implements LinkInterface {

	private String url;

	/**
	 * Creates a new hyperlink
	 * 
	 * @param url
	 *            The url to the link
	 */
	public Hyperlink(String url) {
		this.url = url;
	}

	/**
	 * baseUrl is ignored. The URL is returned exactly as given, with no encoding and no session
	 * references added.
	 */
	@Override
	public String getUrl(String baseUrl) {
		return url;
	}
	
	/**
	 * This implementation does not do anything, see 
	 * {@link LinkInterface#appendSessionReferences(SessionReference, SessionReference, List) }
	 * for details.
	 */
	@Override
	public void appendSessionReferences(SessionReference sourceReference, SessionReference compareReference, List<String> filters) {
		// this implementation does not do anything, see LinkInterface#appendSessionReferences(...) for more information
	}

}
