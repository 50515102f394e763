/*
 * Session-based request carrying one ApplicationConfig, which stays null until
 * setApplicationConfig is called; the constructor only passes id and type to the parent.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.UUID;

public class SaveSystemProfileRequest extends InternalSessionBasedRequest {

	public SaveSystemProfileRequest(UUID uid, InternalRequestResponseIdentifier requestType) {
		super(uid, requestType);
	}

	private ApplicationConfig applicationConfig = null;

	public void setApplicationConfig(ApplicationConfig applicationConfig) {
		this.applicationConfig = applicationConfig;
	}

	public ApplicationConfig getApplicationConfig() {
		return applicationConfig;
	}
}
