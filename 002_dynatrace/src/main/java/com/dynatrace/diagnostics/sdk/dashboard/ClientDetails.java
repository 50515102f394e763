package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * The client as source of dashboard data (offline mode).
 */
public class ClientDetails extends AbstractSourceDetails {

	public ClientDetails(String version, String platform) {
		super(version, platform);
	}
}
