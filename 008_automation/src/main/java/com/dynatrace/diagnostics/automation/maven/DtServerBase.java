package com.dynatrace.diagnostics.automation.maven;

import org.apache.maven.plugin.AbstractMojo;

/**
 * Base of the goals that query the server: its URL and the credentials to log in with.
 */
public abstract class DtServerBase extends AbstractMojo {

	private String username;
	private String password;
	private String serverUrl;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Base URL of the server's REST interface, e.g. http://host:8020 */
	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
