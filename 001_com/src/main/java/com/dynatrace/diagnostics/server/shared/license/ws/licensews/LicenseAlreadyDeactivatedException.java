/*
 * Binds this fault's detail, a single message element, to a bean that JAXB reads through the
 * protected field. It extends nothing, so callers receive data here, not a Java exception.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Fault detail of the LicenseAlreadyDeactivatedException fault: the message the service sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LicenseAlreadyDeactivatedException", propOrder = {"message"})
public class LicenseAlreadyDeactivatedException {

	protected String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String value) {
		this.message = value;
	}
}
