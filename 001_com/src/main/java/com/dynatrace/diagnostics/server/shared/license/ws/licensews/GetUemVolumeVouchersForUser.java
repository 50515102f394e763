/*
 * Carries the two string parameters of this voucher query, token then userId. JAXB binds the
 * protected fields directly to marshal them into the operation's element and read them back; a
 * null field is left out of the XML.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the getUemVolumeVouchersForUser operation: its parameters as elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUemVolumeVouchersForUser", propOrder = {"token", "userId"})
public class GetUemVolumeVouchersForUser {

	protected String token;

	protected String userId;

	public String getToken() {
		return token;
	}

	public void setToken(String value) {
		this.token = value;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String value) {
		this.userId = value;
	}
}
