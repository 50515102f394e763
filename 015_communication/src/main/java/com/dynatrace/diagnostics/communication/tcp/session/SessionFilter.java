package com.dynatrace.diagnostics.communication.tcp.session;

/**
 * Selects the sessions a message goes to.
 */
public enum SessionFilter {

	/** the sessions of clients */
	CLIENT_RELATED;

	/**
	 * @return true if a message filtered by this goes to the session: for CLIENT_RELATED, client
	 *         sessions and meta sessions, which carry clients' requests
	 */
	public boolean accepts(Session session) {
		return session.getType() == SessionType.Client || session.getType().isMetaSession();
	}
}
