package com.dynatrace.diagnostics.browser.client.userauthentication;

/**
 * The credentials of one authentication check: the user's e-mail address and password.
 */
public class AuthenticationCheckData {

	private final String email;

	private final String password;

	public AuthenticationCheckData(String email, String password) {
		this.email = email;
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
}
