/*
 * Read-only access to a proxy authentication type and its realm.
 */
package com.dynatrace.diagnostics.communication.tcp.auth;

public interface ProxyAuthenticationInformation {

	public abstract ProxyAuthenticationType getProxyAuthenticationType();

	public abstract String getRealm();
}
