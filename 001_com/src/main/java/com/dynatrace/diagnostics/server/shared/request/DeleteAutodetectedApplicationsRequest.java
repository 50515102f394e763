/*
 * Request naming the autodetected applications to delete and the session they belong to. The
 * constructor throws IllegalArgumentException for a null set or a null session reference, so
 * neither getter returns null. The set is stored by reference, so later changes made by the caller
 * show through getApplications.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Set;

public class DeleteAutodetectedApplicationsRequest {

	private Set<String> applications = null;
	private SessionReference sessionReference = null;
	
	public DeleteAutodetectedApplicationsRequest(SessionReference sessionReference, Set<String> applications) {
		if (applications == null) {
			throw new IllegalArgumentException("'applications' is null.");
		}
		if (sessionReference == null) {
			throw new IllegalArgumentException("'sessionReference' is null.");			
		}
		this.applications = applications;
		this.sessionReference = sessionReference;
	}
	
	public Set<String> getApplications() {
		return this.applications;
	}
	
	public SessionReference getSessionReference() {
		return this.sessionReference;
	}
}
