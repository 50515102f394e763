package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessage;
import com.dynatrace.diagnostics.communication.tcp.broadcast.Broadcaster;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.connection.EndpointIdAware;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJobListener;
import com.dynatrace.diagnostics.communication.tcp.core.Checker;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

/**
 * Manager that takes care of created sessions and their reconnections if necessary.
 */
public interface SessionManager extends EndpointIdAware {

	/**
	 * @return The connection manager within this session manager.
	 */
	public ConnectionManager getConnectionManager();

	/**
	 * Sets an optional session checker that can be used to perform certain check on new sessions.
	 *
	 * @param sessionChecker
	 *            The new session checker.
	 */
	public void setSessionChecker(SessionChecker sessionChecker);

	/**
	 * @return The current session checker.
	 */
	public Checker getSessionChecker();

	/**
	 * Sets an optional session initializer that can be used to initialize certain session types.
	 *
	 * @param sessionInitializer
	 *            The new session initializer.
	 */
	public void setSessionInitializer(SessionInitializer sessionInitializer);

	/**
	 * @return The current session initializer or null.
	 */
	public SessionInitializer getSessionInitializer();

	/**
	 * Adds a listener that is notified on important session-lifecycle events.
	 *
	 * @param listener
	 *            The listener to be added.
	 */
	public void addSessionManagerListener(SessionManagerListener listener);

	/**
	 * Removes a session-lifecycle listener from the list of listeners.
	 *
	 * @param listener
	 *            The listener to be removed.
	 */
	public void removeSessionManagerListener(SessionManagerListener listener);

	/**
	 * Creates a new session on the supplied connection. See {@link #createSession(Connection, SessionType, SessionInitializer)} -- this method just
	 * forwards the global session initializers.
	 *
	 * @param connection
	 *            The connection to be used for the not yet established session.
	 * @param sessionType
	 *            The type of server session to be created.
	 * @return The newly created session.
	 * @throws IOException
	 *             If an I/O error occurred.
	 */
	public Session createSession(Connection connection, SessionType sessionType) throws IOException;

	/**
	 * Creates a session on the referenced connection. Triggers all registered listeners about a new session that was initialized but might not have
	 * reached the other side.
	 *
	 * Allows to specify a custom session initializer that is also used for that session type. This session initializer will only be notified before the
	 * session is opened for further communication - it should be noted that {@link SessionManagerListener}s might receive a
	 * notifySessionCreatedButRemoteSideNotNotifiedYet()-call even before the session is initialized by that passed session initializer.
	 *
	 * @param connection
	 *            The already established connection.
	 * @param sessionType
	 *            The session type, which is the same type on both sides.
	 * @param sessionInitializer
	 *            A custom session initializer (might be null).
	 *
	 * @see SessionManagerListenerAdapter#initializeSession(Session)
	 *
	 * @return The newly created session.
	 * @throws IOException
	 *             If an I/O error occurred.
	 */
	public Session createSession(Connection connection, SessionType sessionType, SessionInitializer sessionInitializer) throws IOException;

	/**
	 * Returns a session with a certain id
	 *
	 * @param sessionId
	 *            The session's id.
	 * @return The session with the supplied id (or null if not found).
	 */
	public Session getSession(UUID sessionId);

	/**
	 * @return Info about all sessions.
	 */
	public Collection<Session> getSessions();

	/**
	 * Starts the session manager
	 */
	public void start();

	/**
	 * Closes this session manager.
	 *
	 * @throws IOException
	 */
	public void close() throws IOException;

	/**
	 * @return True if there exists a session to the given endpoint
	 */
	public boolean existsSessionToEndpoint(UUID endpointId);

	/**
	 *
	 * Reconnect to "the other side" with the exact same settings as before.
	 *
	 * @param endpointId
	 * @param connectionConfig
	 * @param listener
	 * @param delay
	 *            the reconnect might happen after the given delay (in ms) - should be positive
	 */
	/**
	 * @return the broadcaster the session initializer created, null if there is none
	 */
	public Broadcaster getBroadcaster();

	/**
	 * Sends the message to every session the filter accepts.
	 */
	public void broadcast(BroadcastMessage message, SessionFilter filter);

	public void scheduleReconnect(UUID endpointId, final ConnectionConfig connectionConfig, final ConnectionEstablisherJobListener listener, final long delay);

}
