package com.dynatrace.diagnostics.browser.client.userauthentication;

/**
 * Factory class for {@link com.dynatrace.diagnostics.browser.client.userauthentication.UserAuthenticationService} implementations
 * 
 */
public final class UserAuthenticationServiceFactory {

	/**
	 * Hidden constructor
	 */
	private UserAuthenticationServiceFactory() {
	}

	/**
	 * 
	 * @return {@link com.dynatrace.diagnostics.browser.client.userauthentication.UserAuthenticationService} instance, never null
	 */
	public static UserAuthenticationService createUserAuthenticationService() {
		// the test mock is used only if both of its system properties are set
		if (System.getProperty(UserAuthenticationServiceTestMock.WEBSERVICE_TESTMOCK_CHECKAUTH_SYSTEM_PROPERTY) == null ||
			System.getProperty(UserAuthenticationServiceTestMock.WEBSERVICE_TESTMOCK_CREATEACCOUNT_SYSTEM_PROPERTY) == null)
			return new UserAuthenticationServiceImpl();
		else
			return new UserAuthenticationServiceTestMock();
	}

}
