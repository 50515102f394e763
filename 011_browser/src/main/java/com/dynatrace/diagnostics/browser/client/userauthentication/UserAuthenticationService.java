package com.dynatrace.diagnostics.browser.client.userauthentication;

/**
 * Simple facade for eservices web service
 * 
 */
public interface UserAuthenticationService {

	/**
	 * checks existence and credentials of passed user
	 * 
	 * @param email
	 *            user's email address
	 * @param password
	 *            user's password
	 * @return result
	 */
	AuthenticationCheckResult checkAuthentication(String email, String password);
	
	/**
	 * creates account on eservices
	 * 
	 * @param email
	 *            user's email address
	 * @param password
	 *            user's password
	 * @param firstname
	 *            firstname
	 * @param lastname
	 *            lastname
	 * @param company
	 *            company
	 * @param marketingOptIn
	 *            if user wants to receive marketing mails
	 * @param distributionChannel
	 *            distribution channel
	 * @param country
	 *            country code
	 * @param state
	 * 			  state code
	 * @param phoneNumber
	 * 			  phone number
	 * @return result
	 */
	AccountCreationResult createAccount(String email, String password, String firstname, String lastname, String company, boolean marketingOptIn, String distributionChannel, String country, String state, String phoneNumber);
	
}
