package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Fault detail of the LicenseNotFoundException fault: the message the service sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LicenseNotFoundException", propOrder = {"message"})
public class LicenseNotFoundException {

	protected String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String value) {
		this.message = value;
	}
}
