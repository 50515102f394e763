/*
 * Checked exception that pairs a message with a LicenseAlreadyActivatedException fault bean;
 * @WebFault binds it to that named fault in the service namespace, so JAX-WS can raise it for the
 * matching SOAP fault.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.ws.WebFault;

@WebFault(name = "LicenseAlreadyActivatedException", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
public class LicenseAlreadyActivatedException_Exception extends java.lang.Exception {

	private LicenseAlreadyActivatedException faultInfo;

	public LicenseAlreadyActivatedException_Exception(String message, LicenseAlreadyActivatedException faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	/**
	 * Same as the two-argument form but also keeps the underlying cause.
	 */
	public LicenseAlreadyActivatedException_Exception(String message, LicenseAlreadyActivatedException faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	/**
	 * @return returns fault bean
	 */
	public LicenseAlreadyActivatedException getFaultInfo() {
		return faultInfo;
	}

}
