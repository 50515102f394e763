package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the logout operation: its parameters as elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "logout", propOrder = {"token"})
public class Logout {

	protected String token;

	public String getToken() {
		return token;
	}

	public void setToken(String value) {
		this.token = value;
	}
}
