/*
 * Read-only proxy settings: an on/off switch, host and port, and optional credentials with their
 * own switch.
 */
package com.dynatrace.diagnostics.global.configuration;

public interface ProxyConfiguration {
	public boolean isProxyEnabled();

	public String getProxyAddress();

	public int getProxyPort();

	public boolean isProxyAuthEnabled();

	public String getProxyAuthUsername();

	public String getProxyAuthPassword();

}
