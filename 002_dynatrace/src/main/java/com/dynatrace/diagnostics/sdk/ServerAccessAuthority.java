package com.dynatrace.diagnostics.sdk;

/**
 * Grants action plugins access to the server in the name of a user.
 */
public interface ServerAccessAuthority {

	/**
	 * @return the access the user's permissions allow
	 */
	ServerAccessWarrant issueWarrant(String userName);
}
