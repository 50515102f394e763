/*
 * Carries the two string parameters of this request, token then userId, for JAXB to marshal into
 * the operation's element. JAXB binds the protected fields directly, so the accessors serve only
 * Java callers.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the getLicensesWithPossibleWorkflowsOfUser operation: its parameters as elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLicensesWithPossibleWorkflowsOfUser", propOrder = {"token", "userId"})
public class GetLicensesWithPossibleWorkflowsOfUser {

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
