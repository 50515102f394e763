package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

/**
 * Stand-in: the port of the user-account web service, as the client calls it (see AEWebServiceService).
 */
public interface AEWebService {

	AuthCheckResponse checkAuth(String email, String password) throws Exception_Exception;

	AccountCreationResponse createAccountV4(String token, String email, String firstname, String lastname, String company, String password,
			boolean marketingOptIn, String distributionChannel, String country, String state, String phoneNumber)
			throws SecurityException_Exception, UserMgmtException_Exception;
}
