/*
 * The proxy authentication schemes that ProxyAuthenticationInformation reports, including NONE.
 */
package com.dynatrace.diagnostics.communication.tcp.auth;

public enum ProxyAuthenticationType {
	NONE, BASIC, DIGEST, NTLM
}
