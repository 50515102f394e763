package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

/**
 * Stand-in: the answer of the user-account web service to a sign-in check (see AEWebServiceService).
 */
public class AuthCheckResponse {

	private String statusCode;

	public String getStatusCode() {
		return statusCode;
	}
}
