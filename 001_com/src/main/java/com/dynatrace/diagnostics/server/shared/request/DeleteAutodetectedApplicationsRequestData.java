/*
 * Holds the set of application strings to delete together with the session they belong to. The
 * constructor rejects a null for either one, so both getters never return null.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Set;

public class DeleteAutodetectedApplicationsRequestData {

	private Set<String> applications;
	private SessionReference sessionReference;
	
	public DeleteAutodetectedApplicationsRequestData(
			SessionReference sessionReference, Set<String> applications) {
		
		// This check runs before the sessionReference check, so when both are null the message
		// names applications.
		if (applications == null) {
			throw new IllegalArgumentException("'applications' is null."); //$NON-NLS-1$
		}
		
		if (sessionReference == null) {
			throw new IllegalArgumentException("'sessionReference' is null."); //$NON-NLS-1$
		}
		
		this.applications = applications;
		this.sessionReference = sessionReference;
	}

	public Set<String> getApplications() {
		return applications;
	}
	
	public SessionReference getSessionReference() {
		return sessionReference;
	}
	
}
