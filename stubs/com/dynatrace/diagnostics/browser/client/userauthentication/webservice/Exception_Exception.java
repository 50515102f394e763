package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

/**
 * Stand-in: the fault the user-account web service raises for a failed check (see AEWebServiceService).
 */
public class Exception_Exception extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public Exception_Exception(String message) {
		super(message);
	}
}
