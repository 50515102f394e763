/*
 * Base for proxy authentication details, storing a type and a realm that are given once at
 * construction and never changed. toString renders them as type-realm='realm', so BASIC with realm
 * proxy gives BASIC-realm='proxy', and a null realm prints as realm='null'.
 */
package com.dynatrace.diagnostics.communication.tcp.auth;

public abstract class AbstractProxyAuthenticationInformation implements ProxyAuthenticationInformation {

	//
	// Members
	//

	private final ProxyAuthenticationType proxyAuthenticationType;
	private final String realm;

	//
	// Constructors
	//

	protected AbstractProxyAuthenticationInformation(ProxyAuthenticationType proxyAuthenticationType, String realm) {
		super();

		// remember

		this.proxyAuthenticationType = proxyAuthenticationType;
		this.realm = realm;
	}

	//
	// ProxyAuthenticationInformation Implementation
	//

	@Override
	public ProxyAuthenticationType getProxyAuthenticationType() {
		return this.proxyAuthenticationType;
	}

	@Override
	public String getRealm() {
		return this.realm;
	}

	//
	// Object
	//

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(this.proxyAuthenticationType);
		buffer.append("-realm='");
		buffer.append(this.realm);
		buffer.append("'");
		return buffer.toString();
	}

}
