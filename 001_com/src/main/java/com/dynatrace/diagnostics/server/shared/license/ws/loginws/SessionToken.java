/*
 * Holds a single session token string bound to XML by JAXB through its field, so the XML type has
 * just the element token.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The session token loginRest returns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sessionToken", propOrder = {"token"})
public class SessionToken {

	// Null until setToken is called; the setter stores the given value as is.
	protected String token;

	public String getToken() {
		return token;
	}

	public void setToken(String value) {
		this.token = value;
	}
}
