/*
 * Carries the user and password strings of the login request. JAXB binds the protected fields
 * directly and writes user before password.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the login operation: its parameters as elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "login", propOrder = {"user", "password"})
public class Login {

	protected String user;

	// The string reaches the XML unchanged; nothing here masks or clears it after use.
	protected String password;

	public String getUser() {
		return user;
	}

	public void setUser(String value) {
		this.user = value;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		this.password = value;
	}
}
