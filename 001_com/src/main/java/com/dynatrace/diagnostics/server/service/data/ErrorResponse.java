/*
 * JAXB response body that reports a failure as an "error" element carrying the text in its
 * "reason" attribute.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "error") //$NON-NLS-1$
public class ErrorResponse {

	@XmlAttribute(name = "reason") //$NON-NLS-1$
	public String reason;

	/**
	 * JAXB needs this no-argument constructor to create the object.
	 */
	public ErrorResponse() {
	}

	public ErrorResponse(String reason) {
		this.reason = reason;
	}

}
