/*
 * Immutable holder of the settings for exporting over HTTP: the target URL, whether untrusted SSL
 * certificates are accepted, and optional user and password authentication.
 */
package com.dynatrace.diagnostics.core.realtime.export;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class HttpExportConfig {

	private final String url;
	private final boolean allowUntrustedSSL;
	private final boolean useAuthentication;
	private final String authenticationUser;
	private final String authenticationPassword;
	
	
	public HttpExportConfig(String url, boolean allowUntrustedSSL, boolean useAuthentication, String authenticationUser, String authenticationPassword) {
		this.url = url;
		this.allowUntrustedSSL = allowUntrustedSSL;
		// The user and password are stored even when useAuthentication is false, and nothing here
		// checks them against that flag.
		this.useAuthentication = useAuthentication;
		this.authenticationUser = authenticationUser;
		this.authenticationPassword = authenticationPassword;
	}

	public String getUrl() {
		return url;
	}

	public boolean isAllowUntrustedSSL() {
		return allowUntrustedSSL;
	}

	public boolean isUseAuthentication() {
		return useAuthentication;
	}

	public String getAuthenticationUser() {
		return authenticationUser;
	}

	public String getAuthenticationPassword() {
		return authenticationPassword;
	}

	@Override
	public String toString() {
		// The password is left out of this text, so printing the config never shows it; the url,
		// both flags and the user are included.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
			.append("url", url)
			.append("allowUntrustedSSL", allowUntrustedSSL)
			.append("useAuthentication", useAuthentication)
			.append("authenticationUser", authenticationUser)
			.toString();
	}
}
