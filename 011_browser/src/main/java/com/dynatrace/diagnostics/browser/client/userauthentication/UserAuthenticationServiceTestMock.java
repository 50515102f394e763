package com.dynatrace.diagnostics.browser.client.userauthentication;

import com.dynatrace.diagnostics.browser.client.userauthentication.AccountCreationResult.AccountCreationResultId;
import com.dynatrace.diagnostics.browser.client.userauthentication.AuthenticationCheckResult.AuthenticationCheckResultId;

/**
 * {@link UserAuthenticationService} that could be used to fake actual results, useful for creating tests which
 * examine whole "facade" behavior without harming real user database or requiring internet access, mostly
 * used to quickly run tests which test UserAuthenticationController
 * 
 */
public class UserAuthenticationServiceTestMock implements UserAuthenticationService {

	/** system property of the id of the {@link AuthenticationCheckResult} which should be returned by {@link #checkAuthentication(String, String)} */ 
	static final String WEBSERVICE_TESTMOCK_CHECKAUTH_SYSTEM_PROPERTY = "com.dynatrace.diagnostics.browser.client.userauthentication.UserAuthenticationService.TestMock.CheckAuthResultId";
	/** system property of the id of the {@link AccountCreationResult} which should be returned by {@link #createAccount(String, String, String, String, String, boolean, String, String, String, String)} */
	static final String WEBSERVICE_TESTMOCK_CREATEACCOUNT_SYSTEM_PROPERTY = "com.dynatrace.diagnostics.browser.client.userauthentication.UserAuthenticationService.TestMock.CreateAccResultId";
	
	@Override
	public AuthenticationCheckResult checkAuthentication(String email, String password) {
		String val = System.getProperty(WEBSERVICE_TESTMOCK_CHECKAUTH_SYSTEM_PROPERTY);
		if (val == null) return null;
		AuthenticationCheckResultId id = AuthenticationCheckResultId.valueOf(val);
		return AuthenticationCheckResult.create(id);
	}

	@Override
	public AccountCreationResult createAccount(String email, String password,
			String firstname, String lastname, String company, boolean marketingOptIn, String distributionChannel, String country, String state, String phoneNumber) {
		String val = System.getProperty(WEBSERVICE_TESTMOCK_CREATEACCOUNT_SYSTEM_PROPERTY);
		if (val == null) return null;
		AccountCreationResultId id = AccountCreationResultId.valueOf(val);
		return AccountCreationResult.create(id);
	}

}
