/*
 * Portlet response holding API strings in a list that starts empty.
 */
package com.dynatrace.diagnostics.server.shared.request;

import java.util.ArrayList;
import java.util.Collection;

public class ApiStringsOfSessionResponse extends InternalPortletResponse {

	private Collection<String> apis = new ArrayList<>();

	public ApiStringsOfSessionResponse(InternalRequestResponseIdentifier requestIdentifier) {
		super(requestIdentifier);
	}

	public void setApis(Collection<String> apis) {
		// A null argument is ignored. Otherwise the entries are appended, so repeated calls add up
		// and the list is never replaced.
		if (apis != null) {
			this.apis.addAll(apis);
		}
	}

	public Collection<String> getApis() {
		return apis;
	}
}
