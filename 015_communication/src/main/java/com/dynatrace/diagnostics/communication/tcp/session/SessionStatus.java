package com.dynatrace.diagnostics.communication.tcp.session;

/**
 * Lifecycle states of a session. Per the notes below, Closing precedes Closed and Forsaken applies
 * only to singleton sessions.
 */
public enum SessionStatus {

	/**
	 * Disconnected means the connection might be temporarily or permanently disconnected from the remote-side. If the remote-side is online again within
	 * TCPServer-session-timeout, we stay connected and the session continues.
	 */
	Disconnected,

	/**
	 * the connection is established and the session is fully initialized
	 */
	Connected,

	/**
	 * session is being closed the Mgnt-Connection is not yet checked for pending requests
	 */
	Closing,

	/**
	 * the active session is closed
	 */
	Closed,

	/** session is a Singleton and is forsaken */
	Forsaken;

	/**
	 * @return true if the session is connected
	 */
	public boolean isHealthy() {
		return this == Connected;
	}
}
