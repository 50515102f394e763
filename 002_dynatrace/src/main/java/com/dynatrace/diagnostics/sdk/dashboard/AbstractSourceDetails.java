package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * What is known about a source of dashboard data (the client itself or a server): its version
 * and platform.
 */
public abstract class AbstractSourceDetails {

	private final String version;
	private final String platform;

	protected AbstractSourceDetails(String version, String platform) {
		this.version = version;
		this.platform = platform;
	}

	public String getVersion() {
		return version;
	}

	/** The operating system and architecture the source runs on. */
	public String getPlatform() {
		return platform;
	}
}
