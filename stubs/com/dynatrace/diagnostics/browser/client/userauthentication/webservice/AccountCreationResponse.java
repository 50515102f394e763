package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

/**
 * Stand-in: the answer of the user-account web service to an account creation (see AEWebServiceService).
 */
public class AccountCreationResponse {

	private String statusCode;
	private boolean alreadyExists;
	private boolean emailOk;
	private boolean passwordOk;
	private boolean requiredFieldsMissing;

	public String getStatusCode() {
		return statusCode;
	}

	public boolean isAlreadyExists() {
		return alreadyExists;
	}

	public boolean isEmailOk() {
		return emailOk;
	}

	public boolean isPasswordOk() {
		return passwordOk;
	}

	public boolean isRequiredFieldsMissing() {
		return requiredFieldsMissing;
	}
}
