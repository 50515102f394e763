package com.dynatrace.diagnostics.sdk.security;

/**
 * A user name with its password, as a login sends them.
 */
public final class LoginCredentials {

	private final String userName;
	private final String password;

	public LoginCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/** The user name only: the password is not shown. */
	@Override
	public String toString() {
		return userName;
	}
}
