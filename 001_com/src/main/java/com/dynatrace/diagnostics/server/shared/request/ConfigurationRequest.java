/*
 * Session-based request carrying a configuration id string, which is null until set. The
 * identifier is supplied by the caller.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;

import java.util.UUID;

public class ConfigurationRequest extends InteractiveSessionBasedRequest {
	
	/**
	 * Package-private, so other classes in this package can read or write it without going through
	 * the accessors.
	 */
	String configurationId;

	public ConfigurationRequest(UUID portletId, InteractiveRequestResponseIdentifier requestIdentifier) {
		super(portletId, requestIdentifier);
	}

	public String getConfigurationId() {
		return configurationId;
	}

	public void setConfigurationId(String configurationId) {
		this.configurationId = configurationId;
	}
}
