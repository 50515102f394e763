/*
 * Carries the six string parameters of a license deactivation, which JAXB marshals into the
 * operation's element and reads back. JAXB binds the protected fields directly and writes them in
 * propOrder: token, userId, licenseKey, activationKey, deactivationKey, comment. JAXB rejects a
 * class whose bound fields are not all listed in a non-empty propOrder, so a new field must be
 * added there too.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the deactivateLicense operation: its parameters as elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deactivateLicense", propOrder = {"token", "userId", "licenseKey", "activationKey", "deactivationKey", "comment"})
public class DeactivateLicense {

	protected String token;

	protected String userId;

	protected String licenseKey;

	protected String activationKey;

	protected String deactivationKey;

	protected String comment;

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

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String value) {
		this.licenseKey = value;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String value) {
		this.activationKey = value;
	}

	public String getDeactivationKey() {
		return deactivationKey;
	}

	public void setDeactivationKey(String value) {
		this.deactivationKey = value;
	}

	public String getComment() {
		return comment;
	}

	// Stores the value as given, with no check; null drops the comment element from the request.
	public void setComment(String value) {
		this.comment = value;
	}
}
