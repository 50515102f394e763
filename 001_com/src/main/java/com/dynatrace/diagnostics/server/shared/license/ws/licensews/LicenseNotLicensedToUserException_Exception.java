/*
 * Checked exception for the LicenseNotLicensedToUserException fault of the license web service;
 * both constructors store the fault bean the same way and differ only in whether a cause is
 * forwarded to Exception.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.ws.WebFault;

@WebFault(name = "LicenseNotLicensedToUserException", targetNamespace = "http://license.webservice.dtmanager.dynatrace.com/")
public class LicenseNotLicensedToUserException_Exception extends java.lang.Exception {

	/**
	 * Set only in the constructors, so it never changes after creation.
	 */
	private LicenseNotLicensedToUserException faultInfo;

	public LicenseNotLicensedToUserException_Exception(String message, LicenseNotLicensedToUserException faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public LicenseNotLicensedToUserException_Exception(String message, LicenseNotLicensedToUserException faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	/**
	 * @return returns fault bean
	 */
	public LicenseNotLicensedToUserException getFaultInfo() {
		return faultInfo;
	}

}
