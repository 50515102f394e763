package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

/**
 * Mutable holder for the name of a new system profile and the template it is based on; the
 * no-argument constructor leaves both fields null.
 */
public class CreateSystemProfileUsingTemplateRequest {
	public String newSystemProfileName;
	public String templateToUse;

	public CreateSystemProfileUsingTemplateRequest(final String newSystemProfileName, final String templateToUse) {
		this.newSystemProfileName = newSystemProfileName;	
		this.templateToUse = templateToUse;
	}

	public CreateSystemProfileUsingTemplateRequest() {
	}
}
