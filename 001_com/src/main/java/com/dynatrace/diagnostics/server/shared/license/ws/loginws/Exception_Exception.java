package com.dynatrace.diagnostics.server.shared.license.ws.loginws;

import javax.xml.ws.WebFault;

/**
 * Thrown by the client proxy on a SOAP fault from login calls; getFaultInfo returns the fault
 * detail, and message and cause come from the fault.
 */
@WebFault(name = "Exception", targetNamespace = "http://login.webservice.dtmanager.dynatrace.com/")
public class Exception_Exception extends java.lang.Exception {
	/**
	 * Java type that goes as soapenv:Fault detail element.
	 * 
	 */
	private Exception faultInfo;

	/**
	 * 
	 * @param faultInfo
	 * @param message
	 */
	public Exception_Exception(String message, Exception faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	/**
	 * 
	 * @param cause
	 * @param faultInfo
	 * @param message
	 */
	public Exception_Exception(String message, Exception faultInfo,
			Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	/**
	 * 
	 * @return returns fault bean: Exception
	 */
	public Exception getFaultInfo() {
		return faultInfo;
	}

}
