/*
 * Internal portlet response reporting whether an incident modification succeeded. It defaults to
 * false until set.
 */
package com.dynatrace.diagnostics.server.shared.request;

public class ModifyIncidentsResponse extends InternalPortletResponse {

	private boolean successful;

	public ModifyIncidentsResponse(InternalRequestResponseIdentifier id) {
		super(id);
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
