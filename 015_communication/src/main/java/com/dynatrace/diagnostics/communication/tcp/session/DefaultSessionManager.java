/*
 * Tracks one session per remote endpoint on top of a managed connection manager, both when the
 * local side starts a session handshake and when a remote side's session requests arrive. Sessions
 * live in a map keyed by session id and are read through snapshots, so scans run without holding
 * the map's monitor. The connection manager calls back into this class as its listener: connection
 * created or closed events are routed to the session with the same connection key. Incoming
 * request types dispatch to handshake, user request, close and keep-alive handling. Closing sets a
 * flag before the sessions are closed, and sets closed only after the connection manager is shut
 * down.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessage;
import com.dynatrace.diagnostics.communication.tcp.broadcast.Broadcaster;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.connection.ManagedConnection;
import com.dynatrace.diagnostics.communication.tcp.connection.ManagedConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisher;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJob;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJobListener;
import com.dynatrace.diagnostics.communication.tcp.core.Checker;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionManagerListener;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationLayerProtocol;
import com.dynatrace.diagnostics.communication.tcp.protocol.MaximumConnections;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves as the session manager seen by callers and as the listener registered on the connection
 * manager, so it both issues session handshakes and answers them.
 */
public class DefaultSessionManager implements TestableSessionManager, ConnectionManagerListener {

	private static final Logger logger = Logger.getLogger(DefaultSessionManager.class.getName());

	/**
	 * Held as the managed subtype because the outbound, inbound and timer calls used here exist
	 * only on it; the constructor's cast throws ClassCastException for any other implementation.
	 */
	private final ManagedConnectionManager connectionManager;
	/**
	 * May stay null; every use is null-checked, and then the handshake limits fall back to the
	 * defaults in notifyRequest, no broadcaster is created and broadcasts are declined.
	 */
	private SessionInitializer sessionInitializer;
	/**
	 * Created by the session initializer on first use.
	 */
	private Broadcaster broadcaster;
	/**
	 * Stored only so getSessionChecker can return it; start schedules this manager itself on the
	 * communication timer, not this field.
	 */
	private SessionChecker sessionChecker;
	/**
	 * Guarded by its own monitor, which is also held while each listener is notified, so a
	 * listener that adds or removes listeners from another thread waits until the notification
	 * loop ends.
	 */
	private final Collection<SessionManagerListener> sessionManagerListeners = new ArrayList<SessionManagerListener>();

	/**
	 * Guarded by synchronizing on the map itself; addSession keeps at most one entry per remote
	 * endpoint id, and a session only appears here after its handshake succeeded.
	 */
	private final Map<UUID /* sessionId */, Session> sessions = new HashMap<UUID, Session>();

	/**
	 * Set first in close so getSessions returns null and getOutboundConnection skips its existence
	 * check; closed is set only after every session and the connection manager are closed, and
	 * then outbound connections are refused.
	 */
	private volatile boolean closing;
	private volatile boolean closed;

	/**
	 * Registers itself as a listener right away, so connection events may reach this object before
	 * a session initializer or checker is set.
	 */
	public DefaultSessionManager(ConnectionManager connectionManager) {
		this.connectionManager = (ManagedConnectionManager) connectionManager;
		connectionManager.addConnectionManagerListener(this);
	}

	@Override
	public void setSessionChecker(SessionChecker sessionChecker) {
		this.sessionChecker = sessionChecker;
	}

	@Override
	public Checker getSessionChecker() {
		return sessionChecker;
	}

	@Override
	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	@Override
	public UUID getEndpointId() {
		return connectionManager.getEndpointId();
	}

	@Override
	public void setSessionInitializer(SessionInitializer sessionInitializer) {
		this.sessionInitializer = sessionInitializer;
	}

	@Override
	public SessionInitializer getSessionInitializer() {
		return sessionInitializer;
	}

	/**
	 * Lazily created under this object's monitor so concurrent callers get one broadcaster; it
	 * stays null until an initializer is set and returns one.
	 */
	@Override
	public synchronized Broadcaster getBroadcaster() {
		if (broadcaster == null && sessionInitializer != null) {
			broadcaster = sessionInitializer.createBroadcaster();
		}
		return broadcaster;
	}

	/**
	 * Snapshots the sessions, keeps those the filter accepts and hands the list to the
	 * broadcaster; with no broadcaster the message is dropped and only logged at FINE.
	 */
	@Override
	public void broadcast(BroadcastMessage message, SessionFilter filter) {
		Broadcaster sessionBroadcaster = getBroadcaster();
		if (sessionBroadcaster == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "no broadcaster - message of type " + message.getType() + " is not sent");
			}
			return;
		}
		Collection<Session> receivers = new ArrayList<Session>();
		for (Session session : getSessionsShallowCopy()) {
			if (filter.accepts(session)) {
				receivers.add(session);
			}
		}
		sessionBroadcaster.broadcast(message, receivers);
	}

	/**
	 * Last step of the session handshake on both sides: each side tells the other whether it takes
	 * broadcasts (the active side writes first), then the session initializer sets up the session's
	 * broadcasting.
	 */
	@Override
	public void exchangeBroadcastAcceptance(ManagedSession session, Connection connection, boolean activeSide) throws IOException {
		// Without an initializer the local side always declines broadcasts.
		boolean localSideAccepting = sessionInitializer != null && sessionInitializer.isLocalSideAcceptingBroadcasts(session);
		boolean remoteSideAccepting;
		// The active side writes and flushes before reading while the passive side reads before
		// writing; if both sides read first, each would block forever waiting for the other's
		// boolean.
		if (activeSide) {
			connection.getDataOutput().writeBoolean(localSideAccepting);
			connection.getDataOutput().flush();
			remoteSideAccepting = connection.getDataInput().readBoolean();
		} else {
			remoteSideAccepting = connection.getDataInput().readBoolean();
			connection.getDataOutput().writeBoolean(localSideAccepting);
			connection.getDataOutput().flush();
		}
		// Stored even without an initializer, so the session knows the remote side's choice
		// although no broadcast protocol or listeners are set up locally.
		session.getSessionCreationInformation().setRemoteSideAcceptingBroadcasts(remoteSideAccepting);
		if (sessionInitializer != null) {
			Version version = connection.getConnectionCreationInformation().getCommunicationLayerProtocol().getVersion();
			session.getSessionCreationInformation().setBroadcastProtocol(sessionInitializer.getBroadcastProtocol(version, session));
			ServiceListener broadcastServiceListener = sessionInitializer.createBroadcastServiceListener(session, getBroadcaster());
			if (broadcastServiceListener != null) {
				session.getService(ServiceId.Broadcast).addServiceListener(broadcastServiceListener);
			}
			sessionInitializer.addBroadcastListenersToSession(session);
		}
	}

	/**
	 * Returns a new HashSet built under the map's monitor, so callers can iterate while other
	 * threads add or remove sessions; the copy does not change afterwards.
	 */
	private Collection<Session> getSessionsShallowCopy() {
		synchronized (sessions) {
			return new HashSet<>(sessions.values());
		}
	}

	/**
	 * Null is rejected here so the notification loops never hit a null listener.
	 */
	@Override
	public void addSessionManagerListener(SessionManagerListener sessionManagerListener) {
		if (sessionManagerListener == null) {
			throw new IllegalArgumentException("sessionManagerListener must not be null");
		}
		synchronized (sessionManagerListeners) {
			sessionManagerListeners.add(sessionManagerListener);
		}
	}

	@Override
	public void removeSessionManagerListener(SessionManagerListener sessionManagerListener) {
		synchronized (sessionManagerListeners) {
			sessionManagerListeners.remove(sessionManagerListener);
		}
	}

	/**
	 * Uses the configured initializer, no cancelable and a 10 * 1000 = 10000 ms wait for an
	 * outbound connection.
	 */
	@Override
	public Session createSession(final UUID connectionKey, final SessionType type) throws IOException {
		return createSession(connectionKey, type, sessionInitializer, null, 10 * 1000);
	}

	/**
	 * Fetches a high-priority outbound connection for the key; a null result, such as a timeout or
	 * a cancel, becomes a CommunicationException instead of a null session.
	 */
	@Override
	public Session createSession(final UUID connectionKey, final SessionType type, final SessionInitializer sessionInitializer, Cancelable cancelable, long fetchTimeout) throws IOException {
		Connection connection = connectionManager.getOutboundConnection(connectionKey, Priority.High, cancelable, fetchTimeout);
		if (connection == null) {
			throw new CommunicationException("no connection available to endpoint " + connectionKey + "-" + Direction.Outbound + " - unable to create session");
		}
		return createSession(connection, type, sessionInitializer);
	}

	@Override
	public Session createSession(final Connection connection, final SessionType type) throws IOException {
		return createSession(connection, type, sessionInitializer);
	}

	/**
	 * Active side of the handshake: drops an existing session to the same endpoint, runs the
	 * handshake request on the connection, then closes or releases the connection and notifies
	 * listeners in two phases.
	 */
	@Override
	public Session createSession(final Connection connection, final SessionType type, final SessionInitializer sessionInitializer) throws IOException {
		// The check and the lookup run under the map's monitor so both see the same session; the
		// monitor is reentrant, so the snapshot calls inside them do not block.
		synchronized (sessions) {
			if (existsSessionToEndpoint(connection.getConnectionCreationInformation().getRemoteEndpointId())) {
				Session session = getSessionToEndpoint(connection.getConnectionCreationInformation().getRemoteEndpointId());
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "a session to this endpoint already exists - closing existing session " + session);
				}
				session.close();
			}
		}
		// The connection key doubles as the session id, so later connections with the same key are
		// matched to this session in notifyConnectionCreated and notifyConnectionClosed.
		UUID sessionId = connection.getConnectionCreationInformation().getConnectionKey();

		SessionHandshakeRequest sessionHandshakeRequest = new SessionHandshakeRequest(sessionId, type, this);
		ManagedSession session = null;
		// The handshake request gets this manager, so the remote side's answer is handled with the
		// same listeners and initializer as incoming handshakes.
		try {
			session = (ManagedSession) connection.executeRequest(sessionHandshakeRequest, false);
		} finally {
			// Runs on exceptions too: a failed or null handshake leaves the connection unusable,
			// so it is closed; a successful one releases it back to the connection manager.
			if (session == null) {
				// close connection if the handshake did not produce a session
				connection.close();
			} else {
				// only release connection if active-side has been successful
				connection.release();
			}
		}

		// Listeners first hear the created-but-remote-side-not-notified-yet event, then the
		// session itself, then the created event to listeners and session; notifyRequest keeps the
		// same order on the passive side.
		if (session != null) {
			synchronized (sessionManagerListeners) {
				for (SessionManagerListener sessionManagerListener : sessionManagerListeners) {
					sessionManagerListener.notifySessionCreatedButRemoteSideNotNotifiedYet(session);
				}
			}
			session.notifyCreatedButRemoteSideNotNotifiedYet();

			synchronized (sessionManagerListeners) {
				for (SessionManagerListener sessionManagerListener : sessionManagerListeners) {
					sessionManagerListener.notifySessionCreated(session);
				}
			}
			session.notifyCreated();

			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "session to " + session.toHumanReadableString() + " has been created");
			}
		}
		return session;
	}

	/**
	 * Enforces the one-session-per-endpoint rule: a second session to an endpoint already in the
	 * map throws IllegalStateException instead of replacing the first.
	 */
	@Override
	public void addSession(Session session) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("adding session " + session + "...");
		}
		synchronized (sessions) {
			if (existsSessionToEndpoint(session.getSessionCreationInformation().getRemoteEndpointId())) {
				throw new IllegalStateException("unable to add session - a session to this endpoint already exists (" + session + ")");
			}
			sessions.put(session.getSessionId(), session);
		}
	}

	/**
	 * Removes by session id only; unknown ids are ignored by the map.
	 */
	@Override
	public void removeSessionFromInternalCollection(Session session) {
		synchronized (sessions) {
			sessions.remove(session.getSessionId());
		}
	}

	@Override
	public Session getSession(UUID sessionId) {
		Session session;
		synchronized (sessions) {
			session = sessions.get(sessionId);
		}
		return session;
	}

	/**
	 * Scans a snapshot and returns a new set that may be empty; both endpoint id and type must
	 * match.
	 */
	@Override
	public Collection<Session> getSessions(UUID remoteEndpointId, SessionType type) {
		Collection<Session> result = new HashSet<Session>();
		for (Session session : getSessionsShallowCopy()) {
			if (session.getRemoteEndpointId().equals(remoteEndpointId) && session.getType().equals(type)) {
				result.add(session);
			}
		}
		return result;
	}

	/**
	 * Calls listeners in order and stops at the first exception: later listeners are not called,
	 * the error is logged at WARNING and false is returned.
	 */
	@Override
	public boolean notifySessionManagerListenersToInitializeSession(ManagedSession session) {
		boolean successful = true;
		synchronized (sessionManagerListeners) {
			try {
				for (SessionManagerListener sessionManagerListener : sessionManagerListeners) {
					sessionManagerListener.initializeSession(session);
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "error while initializing session: " + e.getMessage(), e);
				}
				successful = false;
			}
		}
		return successful;
	}

	/**
	 * Linear scan over a snapshot comparing each session's remote endpoint id; an empty map gives
	 * false.
	 */
	@Override
	public boolean existsSessionToEndpoint(UUID remoteEndpointId) {
		boolean exists = false;
		Collection<Session> sessions = getSessionsShallowCopy();
		for (Session session : sessions) {
			if (session.getSessionCreationInformation().getRemoteEndpointId().equals(remoteEndpointId)) {
				// already a session to this endpoint found --> return true
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Only forwards to the connection manager's timer, which does the delayed reconnect with this
	 * manager.
	 */
	@Override
	public void scheduleReconnect(UUID remoteEndpointId, ConnectionConfig connectionConfig, ConnectionEstablisherJobListener connectionEstablisherJobListener, long delayInMs) {
		connectionManager.getCommunicationTimer().scheduleSessionReconnect(this, remoteEndpointId, connectionConfig, connectionEstablisherJobListener, delayInMs);
	}

	/**
	 * Returns the first snapshot entry whose remote endpoint matches, or null; addSession keeps at
	 * most one such entry.
	 */
	public Session getSessionToEndpoint(UUID remoteEndpointId) {
		Session session = null;
		Collection<Session> sessions = getSessionsShallowCopy();
		for (Session s : sessions) {
			if (s.getSessionCreationInformation().getRemoteEndpointId().equals(remoteEndpointId)) {
				session = s;
				break;
			}
		}
		return session;
	}

	private boolean existsSession(Session session) {
		boolean containsKey;
		synchronized (sessions) {
			containsKey = sessions.containsKey(session.getSessionId());
		}
		return containsKey;
	}

	/**
	 * Refuses a connection when the session is unknown, unless closing is set, or when the manager
	 * is fully closed; otherwise fetches one for the session's connection key.
	 */
	@Override
	public Connection getOutboundConnection(Session session, Priority priority, Cancelable fetchCancelable, long fetchTimeout) {
		Connection connection;
		// During close, closing is true and closed is still false, so the existence check is
		// skipped and sessions can still fetch connections to send their close requests.
		if (!closing && !existsSession(session)) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "session to " + session.toHumanReadableString() + " is unknown - unable to provide outbound connection [" + "currentthread=" + Thread.currentThread() + "]");
			}
			connection = null;
		} else if (closed) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "sessionmanager is shutting down - unable to provide outbound connection for session to " + session.toHumanReadableString());
			}
			connection = null;
		} else {
			connection = connectionManager.getOutboundConnection(session.getConnectionKey(), priority, fetchCancelable, fetchTimeout);
		}
		return connection;
	}

	@Override
	public void closeSession(Session session, boolean forReconnect) throws IOException {
		closeSession((ManagedSession) session, null, forReconnect, true, true);
	}

	/**
	 * Closes a session either actively, with connection null and sendSessionCloseRequest true, or
	 * passively from a received close request, with the requesting connection and
	 * sendSessionCloseRequest false. Steps run in a fixed order: mark Closing, notify, cancel
	 * reconnect jobs, tell the remote side, close connections, clear the connection lists, remove
	 * from the map, mark Closed, notify again, and on the passive side answer the request.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void closeSession(ManagedSession session, Connection connection, boolean forReconnect, boolean sendSessionCloseRequest, boolean closeInboundConnections) throws IOException {
		// connection != null, when this method is called from #notifyRequest -> from remote side
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "closing session to " + session.toHumanReadableString() + "...");
		}
		// A second call on a closing or closed session returns at once, so listeners get the close
		// events no more than once for calls that arrive after the status is set.
		if (session.getSessionStatus() == SessionStatus.Closing || session.getSessionStatus() == SessionStatus.Closed) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "session [" + session + "] already closing or closed...");
			}
			return;
		}
		// Set before any notification so concurrent close calls on this session return early at
		// the check above.
		session.setSessionStatus(SessionStatus.Closing);
		// notify session-manager-listeners about session closing
		synchronized (sessionManagerListeners) {
			for (SessionManagerListener sessionManagerListener : sessionManagerListeners) {
				sessionManagerListener.notifySessionAboutToClose(session, forReconnect);
			}
		}

		// notify session-listeners about session-closing
		session.notifyAboutToClose(forReconnect);

		// cancel pending connection-establisher jobs of this session
		ConnectionEstablisher connectionEstablisher = getConnectionManager().getConnectionEstablisher();
		// Jobs are matched by key against the session id, so a pending reconnect for this session
		// cannot bring it back after it is closed.
		if (connectionEstablisher != null) {
			Collection<ConnectionEstablisherJob> jobs = connectionEstablisher.getJobsShallowCopy();
			for (ConnectionEstablisherJob job : jobs) {
				if (job.getKey().equals(session.getSessionId())) {
					job.cancel();
				}
			}
		}

		// todo: idea: do not send close-request, if there is an inbound-client-connection defined for this session, because the remote side will react after the closing-timeout...
		// todo: or: respond outstanding requests
		if (sendSessionCloseRequest) {
			// The close request needs an outbound connection; with none, the remote side is not
			// told and only a FINE message is logged. An IOException while sending is logged at
			// FINE and closing goes on.
			if (session.getSessionConnectionStatus().getNrOfOutboundConnections() > 0) {
				Connection outboundConnection = getOutboundConnection(session, Priority.High, null, 10 * 1000);
				if (outboundConnection != null) {
					try {
						((ManagedConnection) outboundConnection).executeRequest(new SessionCloseRequest(session), true, false);
					} catch (IOException e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "error while sending session close request: " + e.getMessage(), e);
						}
					}
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "unable to notify remote side - unable to fetch outbound connection");
					}
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "unable to notify remote side - no outbound connections available");
				}
			}
		}

		// close all connections of session
		int nrOfOutboundConnections = session.getSessionConnectionStatus().getNrOfOutboundConnections();
		// The count is read once before the loop because each close removes a connection from the
		// session, which would shrink a live count during the loop; with 3 outbound connections
		// the loop fetches and closes up to 3, waiting at most 1000 ms for each.
		if (nrOfOutboundConnections > 0) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "actively closing session - session has " + nrOfOutboundConnections + " outbound connections to close");
			}

			for (int i = 0; i < nrOfOutboundConnections; i++) {
				Connection c = ((ManagedConnectionManager) getConnectionManager()).getOutboundConnection(session.getConnectionKey(), Priority.High, null, 1000);
				if (c != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "closing outbound session connection [connection=" + c + "]");
					}
					c.close(); // notifies connection-manager which in turn notifies the underlying session-whichs then removes the connection from its list...
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "unable to close connection for session[index=" + i + "] - could not fetch connection");
					}
				}
			}
		} else if (closeInboundConnections) { // when the remote side sends the close request, it will close the connection by itself after the request...
			// Inbound connections are only closed here when the session had no outbound
			// connections and the caller asked for it; a passive close passes false because the
			// remote side closes them itself.
			int nrOfInboundConnections = session.getSessionConnectionStatus().getNrOfInboundConnections();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "actively closing session - session has " + nrOfInboundConnections + " inbound connections to close");
			}
			for (int i = 0; i < nrOfInboundConnections; i++) {
				Connection inboundConnection = ((ManagedConnectionManager) getConnectionManager()).getInboundConnection(session.getConnectionKey());
				if (inboundConnection != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "closing inbound session connection [connection=" + inboundConnection + "]");
					}
					inboundConnection.close(); // notifies connection-manager which in turn notifies the underlying session-whichs then removes the connection from its list...
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "unable to close inbound connection for session[index=" + i + "] - could not fetch connection");
					}
				}
			}
		}

		// privately remove all connections from session (this guarantees no connections getting remove from internal session-collection before removing the session from this session-manager-sessions)
		// typically there should not be any connections there...
		((DefaultSessionConnectionStatus) session.getSessionConnectionStatus()).removeAllOutboundConnections();
		((DefaultSessionConnectionStatus) session.getSessionConnectionStatus()).removeAllInboundConnections();

		// we now have all the connections closed - take the session from the session-collection
		synchronized (sessions) {
			// Removed only after the connection lists are cleared, so no connection is dropped
			// from the session after the session has left the map.
			sessions.remove(session.getSessionId());
		}

		// Closed is set before the closed notifications so listeners already see the final status.
		session.setSessionStatus(SessionStatus.Closed);

		// notify session-manager-listeners about closed session
		synchronized (sessionManagerListeners) {
			for (SessionManagerListener sessionManagerListener : sessionManagerListeners) {
				sessionManagerListener.notifySessionClosed(session, forReconnect);
			}
		}

		// notify session that it has been closed
		session.notifyClosed(forReconnect);

		// are we on the side that received the session-close-request? if so: send close-response
		if (connection != null && !sendSessionCloseRequest) {
			// Only on the passive side: the close response is written last, after the session is
			// removed and all listeners ran, so the remote side's close request stays blocked
			// until then.
			connection.getConnectionCreationInformation().getCommunicationLayerProtocol().writeSessionCloseResponse(connection.getDataOutput());
		}

		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "session to " + session.toHumanReadableString() + " has been closed");
		}
	}

	/**
	 * Returns null, not an empty collection, while closing is set; otherwise a snapshot.
	 */
	@Override
	public Collection<Session> getSessions() {
		Collection<Session> sessions;
		if (closing) {
			sessions = null;
		} else {
			sessions = getSessionsShallowCopy();
		}
		return sessions;
	}

	/**
	 * Starts periodic session checks by scheduling this manager on the connection manager's timer.
	 */
	@Override
	public void start() {
		connectionManager.getCommunicationTimer().scheduleSessionChecker(this);
	}

	/**
	 * Routes a new connection to the session sharing its connection key. When the remote endpoint
	 * ids match, the connection is added with the session's max idle time. When they differ on an
	 * outbound connection, the old session is closed for reconnect and a new session is built on
	 * that connection.
	 */
	@Override
	public void notifyConnectionCreated(Connection connection) {
		ConnectionCreationInformation cci = connection.getConnectionCreationInformation();
		UUID connectionKey = cci.getConnectionKey();
		UUID remoteEndpointId = cci.getRemoteEndpointId();
		boolean successful = false;
		for (Session session : getSessionsShallowCopy()) {
			// Only the first session with a matching key is handled; the break below ends the scan
			// whether or not the endpoint ids matched.
			if (session.getConnectionKey().equals(connectionKey)) {
				// we need a session only when we receive a new inbound-connection. note, that for outbound connections a session is already in place at this point of the registration process

				if (session.getRemoteEndpointId().equals(remoteEndpointId)) {
					// this should be normal case, where the session-partner-endpoint received/created correct new connection
					connection.setMaxIdleTime(session.getConnectionMaxIdleTime());
					((ManagedSession) session).notifyConnectionAdded(connection);
				} else {
					// when we come here, it is an outbound-connection creation by the own session on a new hostname/machine (don't know its endpointId on creation...), where the
					// hostname/machine points to another machine that already has a session --> in this case: close session
					if (connection.getConnectionCreationInformation().isOutbound()) {
						// forReconnect true is passed so listeners can tell this close from a
						// final one; a failure is logged and the recreate is still tried.
						try {
							// close session
							if (logger.isLoggable(Level.INFO)) {
								logger.log(Level.INFO, "closing session " + session + " before session-reconnect - remote-side was restarted...");
							}
							((ManagedSession) session).close(true);
						} catch (IOException e) {
							logger.log(Level.WARNING, "unable to close session " + session.toHumanReadableString() + " for recreate: " + e.getMessage(), e);
						}
						// The handshake runs on the same new connection; createSession first
						// closes any other session already present for the new endpoint id.
						try {
							// recreate session
							Session newSession = createSession(connection, session.getType(), sessionInitializer);
							if (newSession == null) {
								if (logger.isLoggable(Level.INFO)) {
									logger.log(Level.INFO, "unable to recreate session " + session.toHumanReadableString() + ": created session was null");
								}
							} else {
								connection.setMaxIdleTime(newSession.getConnectionMaxIdleTime());
								((ManagedSession) newSession).notifyConnectionAdded(connection); // todo: if we come from a session-re-create, we have 2 notifyCreate executions on the inbound-side (already did one in notifyRequest), on the active side we will have only one notifyCreate

								((ManagedSession) session).notifySessionRecreated(session, newSession);
							}
						} catch (IOException e) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(Level.WARNING, "unable to recreate session " + session.toHumanReadableString() + ": " + e.getMessage(), e);
							}
						}
					}
				}
				// Counts as handled even when the endpoints differed on an inbound connection,
				// which is then neither added nor closed here.
				successful = true;
				break;
			}
		}
		if (!successful && logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "unable to increase connection count on session - session not found [connection=" + connection + "]");
		}
	}

	@Override
	public void notifyConnectionReleased(Connection connection) {
	}

	/**
	 * The first session with the connection's key drops the connection using its creation
	 * information; a missing session only logs at FINE.
	 */
	@Override
	public void notifyConnectionClosed(Connection connection) {
		ConnectionCreationInformation cci = connection.getConnectionCreationInformation();
		UUID connectionKey = cci.getConnectionKey();
		boolean sessionFound = false;
		for (Session session : getSessionsShallowCopy()) {
			if (session.getConnectionKey().equals(connectionKey)) {
				((ManagedSession) session).notifyConnectionRemoved(cci);
				sessionFound = true;
				break;
			}
		}
		if (!sessionFound && logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "unable to remove connection " + connection + " from session - no session found...");
		}
	}

	/**
	 * Reads one request type from the connection and answers it: 20 handshake, 21 user request, 22
	 * close, 23 keep-alive. -1 and any other value throw CommunicationException, so the caller
	 * sees a failure rather than a silent return.
	 */
	@Override
	public void notifyRequest(Connection connection) throws IOException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "handling session request on connection[" + connection + "]...");
		}
		CommunicationLayerProtocol communicationLayerProtocol = connection.getConnectionCreationInformation().getCommunicationLayerProtocol();
		// Read through the connection's protocol, so the encoding of this byte follows that
		// connection's negotiated protocol.
		byte requestType = communicationLayerProtocol.readRequestType(connection);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "handling session request of type " + requestType + " on connection[" + connection + "]...");
		}
		if (requestType == 20) { // session handshake request
			// 1. pre-handshake (handle max/min connections for session. if min or max is violated --> close both sides...)
			// 2. call session-manager-listeners
			// 3. call session-initializer (needs both session-manager-listeners + session-initializer to be done)
			// 4. wait for outcome of connection-creation
			// 5. read handshake-information(+ afterhandshakerequest)
			// 6. notify session-manager-listeners of new connection
			// 6. write handshake-response (+ afterhandshakeresponse)
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "handling session handshake request[" + connection + "]");
			}

			//////////////
			// 1 (pre-handshake
			////////////
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "handling pre-init session handshake request on connection[" + connection + "]...");
			}
			SessionDetails sessionDetails = communicationLayerProtocol.readPreInitSessionHandshakeRequest(connection.getDataInput());

			// Limits used when no initializer is set: up to 10 connections each way, at least 1
			// inbound and 0 outbound. An initializer grants them per session type.
			int maxNrOfOutboundConnections = 10;
			int maxNrOfInboundConnections = 10;
			int minNrOfOutboundConnections = 0;
			int minNrOfInboundConnections = 1;
			// A type rejected by the initializer gets a negative answer and the handler returns
			// before any session object exists.
			if (sessionInitializer != null) {
				if (sessionInitializer.isSessionAllowed(sessionDetails.getType()) != CommunicationLayerProtocol.HandshakeState.OK) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, "declining session of type " + sessionDetails.getType() + " on connection[" + connection + "]");
					}
					// The four limits are written as 0 because the session is declined; the
					// connection is neither closed nor released here.
					communicationLayerProtocol.writePreInitSessionHandshakeResponse(connection.getDataOutput(), false, 0, 0, 0, 0);
					return;
				}
				MaximumConnections maximumConnections = sessionInitializer.getMaximumConnections(sessionDetails.getType());
				maxNrOfOutboundConnections = maximumConnections.getMaxNrOfOutboundConnections();
				maxNrOfInboundConnections = maximumConnections.getMaxNrOfInboundConnections();
				minNrOfOutboundConnections = maximumConnections.getMinNrOfOutboundConnections();
				minNrOfInboundConnections = maximumConnections.getMinNrOfInboundConnections();
			}

			// auto-close existing(endpointid-) session --> remote side has been restarted and sent session-handshake to start new session
			synchronized (sessions) {
				// A new handshake from an endpoint that already has a session closes the old one
				// before the new one is built, which keeps addSession's one-session-per-endpoint
				// rule from failing later.
				if (existsSessionToEndpoint(sessionDetails.getRemoteEndpointId())) { // todo: if session has been established to endpoint --> session is still established --> remove this?
					Session session = getSessionToEndpoint(sessionDetails.getRemoteEndpointId());
					session.close();
				}
			}

			// Inbound limits are written before outbound ones; with initializer values of max
			// outbound 5, max inbound 3, min outbound 0 and min inbound 1 the response carries
			// true, 3, 5, 1, 0.
			communicationLayerProtocol.writePreInitSessionHandshakeResponse(connection.getDataOutput(), true, maxNrOfInboundConnections, maxNrOfOutboundConnections, minNrOfInboundConnections,
				minNrOfOutboundConnections);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "...done handling pre-init session handshake request on connection[" + connection + "]");
			}

			// todo make version-relation parametrizeable...
			SessionCreationInformation sessionCreationInformation = new SessionCreationInformation(sessionDetails.getSessionId(), sessionDetails.getSessionId(), sessionDetails.getType(), connection
				.getConnectionCreationInformation().getRemoteEndpointId(), connection.getConnectionCreationInformation().getRemoteHost(), connection.getConnectionCreationInformation().getRemotePort(),
				connection.getConnectionCreationInformation().getLocalEndpointId(), connection.getConnectionCreationInformation().getLocalHost(), connection.getConnectionCreationInformation()
					.getLocalPort(), connection.getConnectionConfig(), false, communicationLayerProtocol);

			// The passive side builds the session from the remote side's session id, used both as
			// session id and as connection key, and from this connection's endpoints, hosts and
			// ports.
			ManagedSession session = new DefaultSession(DefaultSessionManager.this, sessionCreationInformation);
			// Configured before the initializer runs so it sees the negotiated limits; the last
			// argument tells the status whether this side has an active connector.
			session.getSessionConnectionStatus().configure(minNrOfInboundConnections, minNrOfOutboundConnections, maxNrOfInboundConnections, maxNrOfOutboundConnections, connectionManager.hasActiveConnector());
			// The handshake connection counts as the session's first connection before the session
			// is added to the map.
			session.notifyConnectionAdded(connection);

			//////////////
			// 2 + 3 (notify session-manager-listeners + call session-initializer)
			////////////
			boolean successful = true;
			if (sessionInitializer != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "starting session initializer...");
				}
				// The initializer's result decides the session's fate, and the same flag is
				// reported to the remote side in the post-init exchange.
				successful = sessionInitializer.handleSessionInit(session, connection);
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "no session initializer available");
				}
			}

			// Covers initializers that unconfigure the status or leave it unconfigured: minimums
			// become 1 inbound and 0 outbound, while the maximums stay those negotiated above.
			if (successful && !session.getSessionConnectionStatus().isConfigured()) {
				// connection limits were not configured during initialization - fall back to at least 1 inbound connection
				session.getSessionConnectionStatus().configure(1, 0, maxNrOfInboundConnections, maxNrOfOutboundConnections, connectionManager.hasActiveConnector());
			}

			//////////////
			// 4. wait for connection-creation
			////////////
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "handling post-init session handshake request on connection[" + connection + "]...");
			}
			// The remote side's answer tells whether it still wants the session; both this and the
			// local result must be true for the session to be added.
			boolean create = communicationLayerProtocol.readPostInitSessionHandshakeRequest(successful, connection);
			//////////////
			// 5. add session
			//////////////
			if (successful && create) {
				// Can throw IllegalStateException if another session to the same endpoint was
				// added after the earlier check, and the exception leaves this method before any
				// response is written.
				addSession(session);
			} else if (logger.isLoggable(Level.WARNING)) {
				logger.warning("unsuccessful session handshake for " + session);
			}
			//////////////
			// 6. write handshake-response (+ afterhandshakeresponse)
			//////////////
			communicationLayerProtocol.writePostInitSessionHandshakeResponse(successful && create, connection);

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "...done handling post-init session handshake request on connection[" + connection + "]");
			}

			// Everything below only runs for an added session; a failed handshake has already
			// written its negative response and returns without releasing the connection.
			if (successful && create) {
				// Newer remote protocols wait for a go-ahead boolean before opening more
				// connections, then report how many they created; the count is only logged.
				if (connection.getConnectionCreationInformation().getCommunicationLayerProtocol().getVersion().isVersionGreater(Version.version_3_0_0_release)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "giving ok for connection creation to active side for session " + session);
					}
					connection.getDataOutput().writeBoolean(true);
					connection.getDataOutput().flush();
					int nrOfConnectionsCreated = connection.getDataInput().readInt();
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "active side created " + nrOfConnectionsCreated + " further connections for session " + session);
					}
				}

				// From protocol 3.1.0 on, listener initialization and the broadcast exchange are
				// part of the handshake; older peers skip both.
				if (connection.getConnectionCreationInformation().getCommunicationLayerProtocol().getVersion().isVersionGreaterOrEqual(Version.version_3_1_0_release)) {

					//////////////
					// 7-1. do session-init in session-manager-listeners
					//////////////
					boolean initializedSuccessfully = notifySessionManagerListenersToInitializeSession(session);
					connection.getDataInput().readBoolean(); // time when active side is done with transforming collected inbound calls to session....
					// The result of listener initialization is sent only after the active side
					// signals it is ready, so both sides stay in step on the stream.
					connection.getDataOutput().writeBoolean(initializedSuccessfully);
					connection.getDataOutput().flush();
					// False marks this as the passive side, so it reads the remote flag before
					// writing its own.
					exchangeBroadcastAcceptance(session, connection, false);

				}

				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "session to " + session.toHumanReadableString() + " has been created");
				}
				// release connection after successful creation
				connection.release();

				//////////////
				// 7-2. notify session-manager-listeners of session (new additional connection is already in internal list)
				//////////////
				synchronized (sessionManagerListeners) {
					for (SessionManagerListener sessionManagerListener : sessionManagerListeners) {
						sessionManagerListener.notifySessionCreatedButRemoteSideNotNotifiedYet(session);
					}
				}
				// Same two-phase notification as in createSession, done after the connection is
				// released so listeners can already fetch it.
				session.notifyCreatedButRemoteSideNotNotifiedYet();

				synchronized (sessionManagerListeners) {
					for (SessionManagerListener sessionManagerListener : sessionManagerListeners) {
						sessionManagerListener.notifySessionCreated(session);
					}
				}
				session.notifyCreated();
			}

		} else if (requestType == 21) { // session user request, but NOT on session-creation-channel-connections...
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "handling session user request[" + connection + "]");
			}
			// The header gives the session id and the service id; the request body is left on the
			// stream for the service.
			SessionRequestDetails sessionRequestDetails = communicationLayerProtocol.readSessionRequestHeader(connection);

			ManagedSession session = (ManagedSession) getSession(sessionRequestDetails.getSessionId()); // get session by session-id...
			// An unknown session gets a negative response and the body stays unread.
			if (session == null) {
				communicationLayerProtocol.writeSessionRequestResponse(connection.getDataOutput(), false);
				connection.getDataOutput().flush();
			} else {
				communicationLayerProtocol.writeSessionRequestResponse(connection.getDataOutput(), true);
				connection.getDataOutput().flush();
				// notify all
				if (session.hasService(sessionRequestDetails.getServiceId())) {
					session.notifyPreRequest(sessionRequestDetails.getServiceId(), connection);
					session.notifyRequest(sessionRequestDetails, connection);
					session.notifyPostRequest(sessionRequestDetails.getServiceId(), connection);
				} else {
					// Without a registered service nothing reads the request body, so the
					// connection is closed instead of being reused with unread bytes on it.
					String msg = "received service request for session " + session + ", but requested service " + sessionRequestDetails.getServiceId() + " is not registered - closing connection " +
						"to remain in defined state";
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, msg);
					}
					((ManagedConnection) connection).close(false, false, true, msg, null);
				}
			}
		} else if (requestType == 22) { // session close request, but NOT on session-creation-channel-connections...
			// close-session
			// response
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "handling session close request[" + connection + "]");
			}
			// Only the session id is read; the response is written here for an unknown session and
			// by closeSession otherwise.
			UUID sessionId = communicationLayerProtocol.readSessionCloseRequest(connection.getDataInput());
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "received session close request, closing session " + sessionId);
			}

			ManagedSession session = (ManagedSession) getSession(sessionId); // get session by session-id...
			if (session == null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "unable to passively close session - session does not exist [sessionId=" + sessionId + "]");
				}
				communicationLayerProtocol.writeSessionCloseResponse(connection.getDataOutput());
			} else {
				// Passive close: no close request is sent back and inbound connections are left
				// open, since the remote side closes its own connections, including this one,
				// after receiving the response.
				closeSession(session, connection, false, false, false);
				// auto-closes inbound-connection (by remote side --> remote side passively closes session, which actively closes its connections, including this one here, on which remote side received the close-request)
			}

		} else if (requestType == 23) { // session keep-alive request, but NOT on session-creation-channel-connections...
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "handling session keep-alive request[" + connection + "]");
			}
			// The reply only tells whether this side still knows the session id; the session
			// itself is not touched.
			UUID sessionId = communicationLayerProtocol.readSessionKeepAliveRequest(connection);

			Session session = getSession(sessionId); // get session by session-id...
			if (session == null) {
				communicationLayerProtocol.writeSessionKeepAliveResponse(false, connection);
			} else {
				communicationLayerProtocol.writeSessionKeepAliveResponse(true, connection);
			}
		} else if (requestType == -1) {
			// connection has been closed cleanly
			throw new CommunicationException("illegal request type -1 received");
		} else {
			throw new CommunicationException("unknown request type: " + requestType);
		}
	}

	/**
	 * Connection errors are only logged at FINE; sessions are not closed from here.
	 */
	@Override
	public void handleException(Connection connection, Exception e) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "error on connection[" + connection + "]: " + e.getMessage(), e);
		}
	}

	/**
	 * Shutdown order: set closing so waiting calls proceed, stop timer tasks such as the session
	 * checker, close every session, close the shared connection manager, then set closed.
	 */
	@Override
	public void close() throws IOException {
		// we have several session-inbound responses that are thread-blocking, so we tell them to close down / proceed immediately
		closing = true;
		// todo: get all inbound session connections and tell them to close immediately (what about clients?)

		// we send session-close-requests and block until we get a response (logically; connection-handling-pool may causes block if one more client, like tracing, waits for close...)
		// todo: idea: instead close all sessions and close all connections of session (including inbound-connections-creating-counterparts) immediately with do-not-block...
		// todo: complex, do it later...
		connectionManager.getCommunicationTimer().shutdownTasksFor(this);
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "shutting down session-manager - closing all sessions...");
		}
		// Iterates a copy because closing a session removes it from the map.
		for (Session session : new HashSet<Session>(getSessionsShallowCopy())) {
			session.close();
		}
		// todo should we close the connection-manager from outside (pass it via constructor)? it should remain untouched...
		connectionManager.close();
		// Set last so sessions can still fetch outbound connections for their close requests while
		// closing is in progress.
		closed = true;
	}

	/**
	 * Request run on an outbound connection by closeSession: writes the close request for the
	 * session, flushes, then blocks until the remote side's close response has been read.
	 */
	private class SessionCloseRequest implements Request<Object> {

		private final Session session;

		private SessionCloseRequest(Session session) {
			this.session = session;
		}

		/**
		 * Returns null because the response carries nothing the caller uses; an IOException
		 * propagates to closeSession, which logs it and goes on closing.
		 */
		@Override
		@SuppressWarnings("rawtypes")
		public Object executeRequestResponse(Connection connection) throws IOException {
			connection.getConnectionCreationInformation().getCommunicationLayerProtocol().writeSessionCloseRequest(connection.getDataOutput(), session);
			connection.getDataOutput().flush();
			connection.getConnectionCreationInformation().getCommunicationLayerProtocol().readSessionCloseResponse(connection.getDataInput());
			return null;
		}

		@Override
		public String toString() {
			return SessionCloseRequest.class.getSimpleName() + " for " + session;
		}
	}
}
