package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;

import java.io.IOException;
import java.util.UUID;

/**
 * Session manager for testing.
 */
public interface TestableSessionManager extends ManagedSessionManager {

	/**
	 * Creates a session by requesting a transaction connection from the address of the historic connection. (Creating a session needs a transaction
	 * connection - and if this is the first session to that endpointId, create a new transaction connection, let the server know about, and use that
	 * connection for the session.)
	 *
	 * @param endpointId
	 *            The endpoint ID to establish a transaction connection to.
	 * @param sessionType
	 *            The type of session to be created.
	 *
	 * @return A ready to use session.
	 *
	 * @throws IOException
	 *             If an I/O error occurred.
	 */
	public Session createSession(UUID endpointId, SessionType sessionType) throws IOException;

	/**
	 * Creates a session by requesting a transaction connection from the address of the historic connection. (Creating a session needs a transaction
	 * connection - and if this is the first session to that endpointId, create a new transaction connection, let the server know about, and use that
	 * connection for the session.)
	 *
	 * @param endpointId
	 *            The endpoint ID to establish a transaction connection to.
	 * @param sessionType
	 *            The type of session to be created.
	 * @param sessionInitializer
	 *            A custom session initializer.
	 * @param cancelable
	 *            The cancelable that aborts the request.
	 * @param timeoutInMs
	 *            The timeout in milliseconds.
	 *
	 * @return A ready to use session.
	 *
	 * @throws IOException
	 *             If an I/O error occurred.
	 */
	public Session createSession(UUID endpointId, SessionType sessionType, SessionInitializer sessionInitializer, Cancelable cancelable,
			long timeoutInMs) throws IOException;

	/**
	 * Drops the session from the manager's internal session collection. Nothing in this signature
	 * says whether the session is also closed or whether SessionManagerListeners are notified, so
	 * callers should not rely on either.
	 */
	public void removeSessionFromInternalCollection(Session session);

}
