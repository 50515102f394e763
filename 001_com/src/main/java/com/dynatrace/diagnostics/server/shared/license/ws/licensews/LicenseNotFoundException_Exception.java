/*
 * Checked exception mapped by @WebFault to the LicenseNotFoundException fault; the fault bean is
 * fixed at construction since no setter exists, and getFaultInfo returns that same reference.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.ws.WebFault;

@WebFault(name = "LicenseNotFoundException", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
public class LicenseNotFoundException_Exception extends java.lang.Exception {

	private LicenseNotFoundException faultInfo;

	public LicenseNotFoundException_Exception(String message, LicenseNotFoundException faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	/**
	 * Passes message and cause to Exception so the cause chain is kept.
	 */
	public LicenseNotFoundException_Exception(String message, LicenseNotFoundException faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	/**
	 * @return returns fault bean
	 */
	public LicenseNotFoundException getFaultInfo() {
		return faultInfo;
	}

}
