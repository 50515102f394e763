/*
 * Carries the three string parameters of the getLastActivatedLicenseFile request. JAXB binds the
 * protected fields directly and writes them as token, userId, licenseKey, in that order.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of the getLastActivatedLicenseFile operation: its parameters as elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLastActivatedLicenseFile", propOrder = {"token", "userId", "licenseKey"})
public class GetLastActivatedLicenseFile {

	protected String token;

	protected String userId;

	protected String licenseKey;

	// The accessors serve Java callers only; under field access JAXB skips them, so logic added
	// here would not run during marshalling.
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
}
