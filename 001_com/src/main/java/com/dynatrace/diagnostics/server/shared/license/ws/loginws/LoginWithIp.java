/*
 * Carries the user, password and userip strings of the loginWithIp request. JAXB binds the
 * protected fields directly and writes them in that propOrder sequence.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the loginWithIp operation: its parameters as elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginWithIp", propOrder = {"user", "password", "userip"})
public class LoginWithIp {

	protected String user;

	protected String password;

	// Taken as an unchecked string; no address format is validated here, and null omits the
	// element.
	protected String userip;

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

	public String getUserip() {
		return userip;
	}

	public void setUserip(String value) {
		this.userip = value;
	}
}
