/*
 * System profiles response whose type is fixed to QuietSystemProfiles.
 */
package com.dynatrace.diagnostics.server.shared.request;

public class QuietSystemProfilesResponse extends SystemProfilesResponse {

	public QuietSystemProfilesResponse() {
		super(InternalRequestResponseIdentifier.QuietSystemProfiles);
	}

}
