package com.dynatrace.diagnostics.server.shared.security;

/**
 * Interface for listening to changes in the user management.
 */
public interface UsersChangedListener {

	/**
	 * User has been removed.
	 * 
	 * @param userId
	 *            The user's ID.
	 */
	public void userDeleted(String userId);

	/**
	 * User has been added.
	 * 
	 * @param userId
	 *            The user's ID.
	 */
	public void userAdded(String userId);
}
