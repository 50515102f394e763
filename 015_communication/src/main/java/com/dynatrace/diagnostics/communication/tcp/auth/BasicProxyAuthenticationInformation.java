/*
 * Proxy authentication information whose type is always BASIC; the caller supplies only the realm.
 */
package com.dynatrace.diagnostics.communication.tcp.auth;

public class BasicProxyAuthenticationInformation extends AbstractProxyAuthenticationInformation {

	public BasicProxyAuthenticationInformation(String realm) {
		super(ProxyAuthenticationType.BASIC, realm);
	}

}
