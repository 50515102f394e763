/*
 * Checked exception for a rejected login; its message embeds the string form of the protocol's
 * login response.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocol;

public class LoginFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoginFailedException(BaseClientServerProtocol.LoginResponse res) {
		super("login failed because of " + res);
	}

}
