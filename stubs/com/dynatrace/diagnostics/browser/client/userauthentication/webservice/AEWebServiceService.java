package com.dynatrace.diagnostics.browser.client.userauthentication.webservice;

import javax.xml.ws.WebServiceException;

/**
 * Stand-in for the client of the user-account web service (sign-in and account creation), an
 * outside service that this build does not reach. It always refuses: creating it fails, so the
 * client reports the account service as not reachable and its trial rules apply unchanged.
 */
public class AEWebServiceService {

	public AEWebServiceService() {
		throw new WebServiceException("the user account service is not available in this build");
	}

	public AEWebService getAEWebServicePort() {
		throw new WebServiceException("the user account service is not available in this build");
	}
}
