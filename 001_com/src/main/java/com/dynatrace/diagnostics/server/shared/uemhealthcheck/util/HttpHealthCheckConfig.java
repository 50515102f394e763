/*
 * Holds proxy settings for health-check HTTP requests in final fields, with constructors for no
 * proxy, a proxy without credentials, or a proxy with credentials.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

/**
 * Properties holder for HTTP request
 * 
 */
public class HttpHealthCheckConfig {

	private final String proxyHost;
	private final int proxyPort;
	private final String proxyUsername;
	private final String proxyPassword;

	public HttpHealthCheckConfig() {
		// A null host and port -1 mark that no proxy is configured.
		this(null, -1, null, null);
	}

	public HttpHealthCheckConfig(String proxyHost, int proxyPort) {
		this(proxyHost, proxyPort, null, null);
	}

	public HttpHealthCheckConfig(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUsername = proxyUsername;
		this.proxyPassword = proxyPassword;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public boolean isProxySet() {
		// Counts as set only with a non-null host and a port other than -1; credentials likewise
		// need both the username and the password to be non-null.
		return proxyHost != null && proxyPort != -1;
	}

	public boolean areCredentialsSet() {
		return proxyUsername != null && proxyPassword != null;
	}
}
