/*
 * DefaultSession is one logical session to a remote endpoint, built from a
 * SessionCreationInformation. It hands connection creation and pooling to the session manager and
 * its ManagedConnectionManager. A lock-guarded SessionStatus treats Closing, Closed and Forsaken
 * as shutdown states; in them, new connections, service notifications and requests are refused.
 * Connection add and remove notifications update the DefaultSessionConnectionStatus id sets, whose
 * hasEnoughConnections answer drives the move to Connected or Disconnected, and listeners get
 * these events from a snapshot copy. executeRequest obtains an outbound connection, adding a
 * dynamic one when allowed, brackets the request with pre and post service notifications, and runs
 * it inside the inner SessionRequest, which writes a session header first and re-handshakes if the
 * remote side no longer knows the session.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.ManagedConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.communication.tcp.core.SoTimeoutAware;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.exception.NoConnectionsAvailableException;
import com.dynatrace.diagnostics.communication.tcp.exception.NoConnectionsDueToInadequateSessionStateException;
import com.dynatrace.diagnostics.communication.tcp.progress.LongTermRequest;
import com.dynatrace.diagnostics.communication.tcp.progress.SessionRequestType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The session. One per remote-endpoint-id.
 */
public class DefaultSession implements ManagedSession {

    private static final Logger logger = Logger.getLogger(DefaultSession.class.getName());

    private final ManagedSessionManager sessionManager;
    private final SessionCreationInformation sessionCreationInformation;
    private final SessionConnectionStatus sessionConnectionStatus;
    /**
     * Guarded by synchronizing on the list itself; notifications iterate over a copy, so listeners
     * may register while others are being notified. No removal method exists in this class, and a
     * listener added twice is notified twice.
     */
    private final Collection<SessionListener> sessionListeners = new ArrayList<SessionListener>();
    /**
     * EnumMap keyed by ServiceId; getService locks on this map to create entries lazily, so
     * concurrent callers for one id share one instance.
     */
    private final Map<ServiceId, Service> services = new EnumMap<ServiceId, Service>(ServiceId.class);
    /**
     * Plain HashMap handed out directly by getAttributes, so callers and putAttribute write into
     * the same map without any locking here.
     */
    private final Map<Object, Object> attributes;
    /**
     * Single instance returned by every getIoStats call; it is overwritten from the connection
     * manager only while the session is Connected.
     */
    private final IoStatsImpl ioStats = new IoStatsImpl();

    /**
     * Starts Disconnected; writes happen only inside setSessionStatus under sessionStatusLock,
     * while getSessionStatus and isInShutdownOrForsaken read it without that lock.
     */
    private SessionStatus sessionStatus = SessionStatus.Disconnected;
    private final Object sessionStatusLock = new Object();
    /**
     * Set once the session manager notified the session that both sides know it.
     */
    private volatile boolean sessionHandshakeComplete;
    /**
     * Default 120 * 1000 = 120000; this class only stores and returns it and never reads it
     * itself.
     */
    private long connectionMaxIdleTime = 120 * 1000;

    /**
     * Always creates its own DefaultSessionConnectionStatus, which the many casts of
     * sessionConnectionStatus to that class below rely on.
     */
    public DefaultSession(final ManagedSessionManager sessionManager, final SessionCreationInformation sessionCreationInformation) {
        this.sessionManager = sessionManager;
        this.sessionCreationInformation = sessionCreationInformation;
        this.attributes = new HashMap<Object, Object>();
        this.sessionConnectionStatus = new DefaultSessionConnectionStatus();
    }

    @Override
    public SessionCreationInformation getSessionCreationInformation() {
        return sessionCreationInformation;
    }

    @Override
    public SessionConnectionStatus getSessionConnectionStatus() {
        return sessionConnectionStatus;
    }

    @Override
    public long getConnectionMaxIdleTime() {
        return connectionMaxIdleTime;
    }

    @Override
    public void setConnectionMaxIdleTime(long connectionMaxIdleTime) {
        this.connectionMaxIdleTime = connectionMaxIdleTime;
    }

    @Override
    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    @Override
    public IoStats getIoStats() {
        // Refreshes from the connection manager, keyed by this session's id, only while Connected;
        // in any other status the values last copied are returned unchanged.
        if (sessionStatus == SessionStatus.Connected) {
            final ManagedConnectionManager connectionManager = (ManagedConnectionManager) this.sessionManager.getConnectionManager();
            final IoStats newIoStats = connectionManager.getIoStats(this.getSessionId());
            ioStats.copyFrom(newIoStats);
        }
        return ioStats;
    }

    @Override
    public void setSessionStatus(final SessionStatus sessionStatus) {
        final SessionStatus old;
        // Forsaken and Closed are final, and Closing may only move on to Closed. For example,
        // Closing to Connected is refused with a FINE log, while Closing to Closed goes through.
        synchronized (this.sessionStatusLock) {
            if (this.sessionStatus == SessionStatus.Forsaken || this.sessionStatus == SessionStatus.Closed ||
                    (this.sessionStatus == SessionStatus.Closing && sessionStatus != SessionStatus.Closed)) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "cannot change session status from " + this.sessionStatus + " to " + sessionStatus);
                }
                return;
            }
            // Setting the current status again is a silent no-op, so listeners only ever see real
            // changes.
            if (this.sessionStatus == sessionStatus) {
                return;
            }
            // The old value is captured inside the lock so the listener call reports exactly the
            // pair that was swapped, even if another thread changes the status right after.
            old = this.sessionStatus;
            this.sessionStatus = sessionStatus;
        }
        // Listeners run synchronously here, before the INFO log, and outside the status lock,
        // so a listener sees the new status already stored.
        notifyStatusChanged(old, sessionStatus);
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "session to " + this.toHumanReadableString() + " changed status to " + sessionStatus);
        }
    }

    @Override
    public boolean hasService(ServiceId serviceId) {
        return this.services.containsKey(serviceId);
    }

    @Override
    public Service getService(final ServiceId serviceId) {
        synchronized (this.services) {
            Service service = this.services.get(serviceId);
            if (service == null) {
                service = new DefaultService(serviceId, this);
                this.services.put(serviceId, service);
            }
            return service;
        }
    }

    @Override
    public void removeService(final ServiceId serviceId) {
        // A later getService for the same id creates a fresh DefaultService.
        this.services.remove(serviceId);
    }

    @Override
    public void addSessionListener(final SessionListener sessionListener) {
        synchronized (this.sessionListeners) {
            this.sessionListeners.add(sessionListener);
        }
    }

    @Override
    public UUID getSessionId() {
        // The session id is also the only input to equals and hashCode.
        return getSessionCreationInformation().getSessionId();
    }

    @Override
    public SessionType getType() {
        return getSessionCreationInformation().getSessionType();
    }

    @Override
    public UUID getRemoteEndpointId() {
        return getSessionCreationInformation().getRemoteEndpointId();
    }

    @Override
    public ConnectionConfig getConnectionConfig() {
        return getSessionCreationInformation().getConnectionConfig();
    }

    @Override
    public UUID getConnectionKey() {
        return getSessionCreationInformation().getConnectionKey();
    }

    @Override
    public Map<Object, Object> getAttributes() {
        return attributes;
    }

    @Override
    public void putAttribute(final Object key, final Object value) {
        attributes.put(key, value);
    }

    @Override
    public synchronized Connection getOutboundConnection(final Cancelable fetchCancelable,
                                                         final long fetchTimeout) throws IOException {
        // Returns null rather than throwing when shutting down; otherwise it may create a new
        // outbound connection at Low priority. The whole call, including any timed wait for a
        // connection, holds this session's monitor.
        SessionStatus sessionStatus = getSessionStatus();
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to get outbound connection - session is in status: " + sessionStatus);
            }
            return null;
        }
        return this.getOutboundConnectionWithDynamicAdd(Priority.Low, fetchCancelable, fetchTimeout);
    }

    @Override
    public synchronized Connection getOutboundConnectionWithoutDynamicAdd(final Cancelable fetchCancelable,
                                                                          final long fetchTimeout) throws IOException {
        // Stricter than the dynamic variant: it also returns null while Disconnected, where the
        // dynamic variant could still create a connection.
        SessionStatus sessionStatus = getSessionStatus();
        if (sessionStatus == SessionStatus.Disconnected || isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to get outbound connection - session is in status: " + sessionStatus);
            }
            return null;
        }
        return this.getOutboundConnectionWithoutDynamicAdd(Priority.Low, fetchCancelable, fetchTimeout);
    }

    @Override
    public synchronized Connection getOutboundConnection(final Priority priority, final Cancelable fetchCancelable,
                                                         final long fetchTimeout) throws IOException {
        // Same as the Low-priority overload except that the caller's priority is used both for
        // picking an existing connection and for any dynamically created one.
        SessionStatus sessionStatus = getSessionStatus();
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to get outbound connection - session is in status: " + sessionStatus);
            }
            return null;
        }
        return this.getOutboundConnectionWithDynamicAdd(priority, fetchCancelable, fetchTimeout);
    }

    @Override
    public ConnectionCreationInformation addConnection(final Direction direction, final Priority priority) throws IOException {
        // Connections added through this overload are Static; only
        // getOutboundConnectionWithDynamicAdd creates Dynamic ones.
        return this.addConnection(direction, priority, Durability.Static);
    }

    @Override
    public ConnectionCreationInformation addConnection(final Direction direction, final Priority priority, final Durability durability) throws IOException {
        SessionStatus sessionStatus = getSessionStatus();
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to add connection - session is in status: " + sessionStatus);
            }
            return null;
        }
        // The new connection comes back held, so it is released at once to return it to the pool;
        // the caller gets only its creation information, or null when the status or the connection
        // limits refuse the add.
        final Connection connection = this.addConnectionInternal(direction, priority, durability);
        if (connection != null) {
            connection.release();
            return connection.getConnectionCreationInformation();
        }
        return null;
    }

    private synchronized Connection addConnectionInternal(final Direction direction, final Priority priority,
            final Durability durability) throws IOException {
        // Synchronized on the session, so the limit check and the id registration below happen as
        // one step relative to the other synchronized connection methods. The returned connection
        // is not released here; each caller decides when to release it.
        Connection connection = null;

        SessionStatus sessionStatus = getSessionStatus();
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to add connection - session is in status: " + sessionStatus);
            }
        } else {
            // When canAddConnection refuses, the method returns null with only a FINE log, and no
            // exception is raised.
            if (sessionConnectionStatus.canAddConnection(direction)) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "adding new " + direction + " connection to session[" + this + "]");
                }
                // The connection id is registered right after creation so the next
                // canAddConnection check, even within the same lock, already counts this
                // connection.
                connection = ((ManagedConnectionManager) this.sessionManager.getConnectionManager()).createConnection(
                        this.getConnectionConfig(), this.getConnectionKey(), direction, priority, durability);
                ((DefaultSessionConnectionStatus) sessionConnectionStatus).addConnectionId(direction,
                        connection.getConnectionCreationInformation().getConnectionId());
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "not allowed to add another " + direction + " connection to session[" + this + "]");
                }
            }
        }
        return connection;
    }

    @Override
    public void notifyConnectionAdded(final Connection connection) {
        // A connection arriving during shutdown is closed on the spot, and listeners are not told
        // about it.
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "cannot add connection - session is in status: " + this.getSessionStatus() +
                        " - closing connection...");
            }
            connection.close();
        } else {
            // Direction decides which id set grows; every non-Outbound direction is recorded as
            // inbound.
            if (connection.getConnectionCreationInformation().getDirection() == Direction.Outbound) {
                ((DefaultSessionConnectionStatus) sessionConnectionStatus).addOutboundConnectionId(
                        connection.getConnectionCreationInformation().getConnectionId());
            } else {
                ((DefaultSessionConnectionStatus) sessionConnectionStatus).addInboundConnectionId(
                        connection.getConnectionCreationInformation().getConnectionId());
            }
            // The status is checked again because it may have changed since the first check;
            // setSessionStatus would in any case refuse to leave Closing, Closed or Forsaken.
            if (getSessionConnectionStatus().hasEnoughConnections() && !isInShutdownOrForsaken()) {
                setSessionStatus(SessionStatus.Connected);
            }

            // Listeners hear about the connection after the status change, so they already see
            // Connected when the connection made the count sufficient.
            for (final SessionListener sessionListener : getSessionListenersShallowCopy()) {
                sessionListener.notifyConnectionAdded(connection);
            }
        }
    }

    @Override
    public void notifyConnectionRemoved(final ConnectionCreationInformation connectionCreationInformation) {
        ((DefaultSessionConnectionStatus) sessionConnectionStatus).removeConnectionId(
                connectionCreationInformation.getDirection(), connectionCreationInformation.getConnectionId());

        // Dropping below enough connections moves the session to Disconnected unless it is Closing
        // or Closed; a Forsaken session is left as it is because setSessionStatus refuses the
        // change.
        if (!sessionConnectionStatus.hasEnoughConnections() && (getSessionStatus() != SessionStatus.Closing &&
                getSessionStatus() != SessionStatus.Closed)) {
            setSessionStatus(SessionStatus.Disconnected);
        }

        // Unlike notifyConnectionAdded, listeners are told about removals in every status,
        // including shutdown.
        for (final SessionListener sessionListener : getSessionListenersShallowCopy()) {
            sessionListener.notifyConnectionRemoved(connectionCreationInformation);
        }
    }

    @Override
    public void notifyCreatedButRemoteSideNotNotifiedYet() {
        for (final SessionListener sessionListener : getSessionListenersShallowCopy()) {
            sessionListener.notifyCreatedButRemoteSideNotNotifiedYet();
        }
    }

    @Override
    public void notifyCreated() {
        // The flag is set before listeners run, so a listener calling isSessionHandshakeComplete
        // already sees true; nothing in this class resets it.
        sessionHandshakeComplete = true;
        for (final SessionListener sessionListener : getSessionListenersShallowCopy()) {
            sessionListener.notifyCreated();
        }
    }

    @Override
    public void notifyAboutToClose(boolean forReconnect) {
        for (final SessionListener sessionListener : getSessionListenersShallowCopy()) {
            sessionListener.notifyAboutToClose(forReconnect);
        }
    }

    @Override
    public void notifyClosed(final boolean forReconnect) {
        for (final SessionListener sessionListener : getSessionListenersShallowCopy()) {
            sessionListener.notifyClosed(forReconnect);
        }
    }

    @Override
    public void notifySessionRecreated(final Session oldSession, final Session newSession) {
        for (final SessionListener sessionListener : getSessionListenersShallowCopy()) {
            sessionListener.notifyRecreated(oldSession, newSession);
        }
    }

    @Override
    public void notifyPreRequest(final ServiceId serviceId, final Connection connection) throws IOException {
        SessionStatus sessionStatus = getSessionStatus();
        // During shutdown the notification is dropped with a warning instead of an exception, so
        // executeRequestOnConnection's own status check is what actually stops the request.
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to notify service - session is in status: " + sessionStatus);
            }
        } else {
            // The cast assumes every service returned by getService implements ManagedService.
            final ManagedService service = (ManagedService) this.getService(serviceId);
            service.notifyPreRequest(connection);
        }
    }

    @Override
    public void notifyRequest(final SessionRequestDetails sessionRequestDetails, final Connection connection) throws IOException {
        SessionStatus sessionStatus = getSessionStatus();
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to notify service - session is in status: " + sessionStatus);
            }
        } else {
            // Here the service is chosen from the request details rather than from a separate
            // ServiceId argument.
            final ManagedService service = (ManagedService) this.getService(sessionRequestDetails.getServiceId());
            service.notifyRequest(connection, sessionRequestDetails);
        }
    }

    @Override
    public void notifyPostRequest(final ServiceId serviceId, final Connection connection) throws IOException {
        SessionStatus sessionStatus = getSessionStatus();
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to notify service - session is in status: " + sessionStatus);
            }
        } else {
            // Runs only after the request returned normally, since executeRequestOnConnection
            // skips it when the request throws.
            final ManagedService service = (ManagedService) this.getService(serviceId);
            service.notifyPostRequest(connection);
        }
    }

    private void notifyStatusChanged(final SessionStatus oldStatus, final SessionStatus newStatus) {
        // Runs on the thread that called setSessionStatus, outside sessionStatusLock, so a
        // listener may itself call setSessionStatus.
        for (final SessionListener sessionListener : getSessionListenersShallowCopy()) {
            sessionListener.notifyStatusChanged(oldStatus, newStatus);
        }
    }

    @Override
    public void removeConnection(final Direction direction) throws IOException {
        // Only outbound removal is supported; any Inbound request fails before the status is
        // consulted.
        if (direction == Direction.Inbound) {
            throw new IllegalArgumentException("todo: allow to remove inbound connections");
        }

        // When canRemoveConnection allows it, an existing outbound connection is fetched with no
        // cancelable and a timeout of -1, without creating one. It is then closed and its id
        // dropped. If none is handed out, nothing is removed and nothing is logged.
        if (sessionConnectionStatus.canRemoveConnection(direction)) {
            final Connection connection = this.getOutboundConnectionWithoutDynamicAdd(Priority.Low, null, -1);
            if (connection != null) {
                connection.close();
                if (direction == Direction.Inbound) {
                    ((DefaultSessionConnectionStatus) sessionConnectionStatus).removeInboundConnectionId(
                            connection.getConnectionCreationInformation().getConnectionId());
                } else {
                    ((DefaultSessionConnectionStatus) sessionConnectionStatus).removeOutboundConnectionId(
                            connection.getConnectionCreationInformation().getConnectionId());
                }
            }
        } else {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to remove connection - minimum " + direction + " connections reached");
            }
        }
    }

    private Collection<SessionListener> getSessionListenersShallowCopy() {
        synchronized (sessionListeners) {
            // The copy is taken under the lock and returned, so listener callbacks never run while
            // the list lock is held.
            return new ArrayList<SessionListener>(sessionListeners);
        }
    }

    /**
     * Works in up to two stages. If another outbound connection is allowed, it first asks for an
     * existing one with no cancelable and a timeout of -1, and creates a Dynamic connection only
     * when that yields none. If adding is not allowed, or creation returned null, it falls back to
     * a fetch using the caller's cancelable and timeout. For example, with the outbound limit
     * already reached, the first stage is skipped and the caller waits up to fetchTimeout.
     */
    private Connection getOutboundConnectionWithDynamicAdd(final Priority priority,
                                                           final Cancelable fetchCancelable, final long fetchTimeout) throws IOException {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "session info: " + getSessionStatus() + "-" + sessionConnectionStatus.getNrOfConnections() + "-" +
                    sessionConnectionStatus.getNrOfOutboundConnections() + "-" + sessionConnectionStatus.getNrOfInboundConnections());
        }

        Connection connection = null;
        if (isInShutdownOrForsaken()) {
            return null;
        }
        // Reentrant when called from the synchronized public getters, and needed for
        // executeRequest, which reaches this method without holding the monitor.
        synchronized (this) {
            if (sessionConnectionStatus.canAddConnection(Direction.Outbound)) {
                connection = this.getOutboundConnectionWithoutDynamicAdd(priority, null, -1);
                if (connection == null) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "adding on-demand outbound connection to session[" + this + "]");
                    }
                    connection = this.addConnectionInternal(Direction.Outbound, priority, Durability.Dynamic);
                }
            }
        }

        if (connection == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "session reached max. nr of outbound connections - " +
                        "fetching existing connection with timeout [session=" + this + "]");
            }
            // This fallback wait runs outside this method's synchronized block, although callers
            // that are themselves synchronized still hold the monitor.
            connection = getOutboundConnectionWithoutDynamicAdd(priority, fetchCancelable, fetchTimeout);
        }
        return connection;
    }

    @Override
    public boolean isSessionHandshakeComplete() {
        // Becomes true in notifyCreated and stays true for the life of this object.
        return sessionHandshakeComplete;
    }

    @Override
    public boolean isInShutdownOrForsaken() {
        // Reads the status without the lock; every gate in this class goes through this method, so
        // its three statuses define what shutdown means here.
        return sessionStatus == SessionStatus.Closing || sessionStatus == SessionStatus.Closed ||
                sessionStatus == SessionStatus.Forsaken;
    }

    /**
     * Last shutdown gate before the session manager picks a pooled connection by priority; the
     * result may be null, and each caller handles null differently.
     */
    private Connection getOutboundConnectionWithoutDynamicAdd(final Priority priority, final Cancelable fetchCancelable,
                                                              final long fetchTimeout) {
        SessionStatus sessionStatus = getSessionStatus();
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to get outbound connection - session is in status: " + sessionStatus);
            }
            return null;
        }
        return this.sessionManager.getOutboundConnection(this, priority, fetchCancelable, fetchTimeout);
    }

    @Override
    public <R> R executeRequest(final Request<R> request, final ServiceId serviceId) throws IOException {
        // Defaults to no cancelable and a fetch timeout of 10 * 1000 = 10000, at Low priority.
        return this.executeRequest(request, serviceId, null, 10 * 1000);
    }

    @Override
    public <R> R executeRequest(final Request<R> request, final ServiceId serviceId,
            final Cancelable fetchCancelable, final long fetchTimeout) throws IOException {
        // Fixes the priority at Low; only the five-argument overload lets callers choose it.
        return executeRequest(request, serviceId, fetchCancelable, fetchTimeout, Priority.Low);
    }

    @Override
    public <R> R executeRequest(final Request<R> request, final ServiceId serviceId,
            final Cancelable fetchCancelable, final long fetchTimeout, final Priority priority) throws IOException {
        // Unlike the getOutboundConnection methods, shutdown here raises
        // NoConnectionsDueToInadequateSessionStateException instead of returning null.
        SessionStatus sessionStatus = getSessionStatus();
        if (isInShutdownOrForsaken()) {
            throw new NoConnectionsDueToInadequateSessionStateException(sessionStatus);
        }
        Connection connection = this.getOutboundConnectionWithDynamicAdd(priority, fetchCancelable, fetchTimeout);
        if (connection != null) {
            // Passes releaseConnection as true, so the pooled connection is always handed back
            // after the request, whether it succeeds or fails.
            return executeRequestOnConnection(connection, request, serviceId, true);
        }
        // Reached when both the dynamic add and the timed fetch produced no connection; the status
        // in the message is read again at throw time.
        throw new NoConnectionsAvailableException("unable to fetch connection (session status = " + this.getSessionStatus() + ")");
    }

    @Override
    public <R> R executeMutedRequest(final MutedRequest<R> request, final ServiceId serviceId) {
        // Uses the same 10 * 1000 fetch timeout default as executeRequest.
        return executeMutedRequest(request, serviceId, null, 10 * 1000);
    }

    @Override
    public <R> R executeMutedRequest(final MutedRequest<R> request, final ServiceId serviceId,
            final Cancelable fetchCancelable, final long fetchTimeout) {
        R response;
        try {
            // Every Exception is caught, including the two no-connection exceptions and runtime
            // exceptions, and request.handleException decides the returned value; Errors still
            // propagate.
            response = executeRequest(request, serviceId, fetchCancelable, fetchTimeout);
        } catch (final Exception e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, e.getMessage(), e);
            }
            response = request.handleException(e);
        }
        return response;
    }

    @Override
    public <R> R executeMutedRequestOnConnection(final Connection connection, final MutedRequest<R> request,
                                                 final ServiceId serviceId, final boolean releaseConnection) {
        try {
            // releaseConnection is passed through, so the finally block in
            // executeRequestOnConnection still releases the connection before the exception is
            // converted by handleException.
            return executeRequestOnConnection(connection, request, serviceId, releaseConnection);
        } catch (final Exception e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "error while executing muted request: " + e.getMessage(), e);
            }
            return request.handleException(e);
        }
    }

    @Override
    public <R> R executeRequestOnConnection(final Connection connection, final Request<R> request, final ServiceId serviceId,
            final boolean releaseConnection) throws IOException {
        // Both arguments are checked before the status, so a null argument fails with
        // IllegalArgumentException even during shutdown.
        if (connection == null) {
            throw new IllegalArgumentException("connection must not be null");
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        SessionStatus sessionStatus = getSessionStatus();
        if (isInShutdownOrForsaken()) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "unable to execute request - session is in status: " + sessionStatus);
            }
            throw new NoConnectionsDueToInadequateSessionStateException(this.getSessionStatus());
        }

        R r;
        try {
            // Pre-notification runs before anything is written on the connection; if it throws,
            // the request is not sent, but the finally block below still releases the connection
            // when asked.
            notifyPreRequest(serviceId, connection);

            // The caller's request is wrapped so a session header is written first; SessionRequest
            // also exposes the socket timeout it took from the request.
            r = connection.executeRequest(new SessionRequest<R>(request, this, serviceId), false);

            // more like postResponse but we'll stick with that
            notifyPostRequest(serviceId, connection);
        } finally {
            // Release happens on success and on every exception path, but only when the caller
            // handed over ownership through releaseConnection.
            if (releaseConnection) {
                connection.release();
            }
        }

        return r;
    }

    @Override
    public void close() throws IOException {
        this.close(false);
    }

    @Override
    public void close(boolean forReconnect) throws IOException {
        // A second close while Closing or Closed is only logged at INFO; every other status,
        // Forsaken included, is handed to the session manager.
        if (getSessionStatus() == SessionStatus.Closing) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "cannot close session - session " + this + " is already in state: " + SessionStatus.Closing);
            }
        } else if (getSessionStatus() == SessionStatus.Closed) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "cannot close session - session " + this + " is already closed");
            }
        } else {
            sessionManager.closeSession(this, forReconnect);
        }
    }

    /**
     * A human readable session info.
     *
     * @return the human readable string
     */
    @Override
    public String toHumanReadableString() {
        // Three parts joined by colons: remote host, remote port and session type; toString reuses
        // this, so every log line that prints the session shows this form.
        return getSessionCreationInformation().getRemoteHost() +
                ":" + getSessionCreationInformation().getRemotePort() + ":" +
                getSessionCreationInformation().getSessionType();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null || this.getClass() != obj.getClass())
            return false;
        DefaultSession otherSession = (DefaultSession) obj;
        return this.getSessionCreationInformation().getSessionId().equals(otherSession.getSessionCreationInformation().getSessionId());
    }

    @Override
    public int hashCode() {
        // Uses the same session id as equals, keeping the two consistent.
        return getSessionCreationInformation().getSessionId().hashCode();
    }

    @Override
    public String toString() {
        return this.toHumanReadableString();
    }

    /**
     * Non-static inner class that wraps a caller's Request for one connection exchange. It writes
     * the session header, confirms the wrapped request wrote at least one byte, and when the
     * remote side no longer knows the session, marks it Forsaken, closes it and re-handshakes.
     * After that it runs the request again under the new session. It also exposes a socket timeout
     * through SoTimeoutAware, taken from the request or set to a default.
     */
    private class SessionRequest<R> implements Request<R>, SoTimeoutAware {

        private final Request<R> request;
        /**
         * The session whose header is written; after a re-handshake a new SessionRequest is built
         * with the new session, so this can differ from DefaultSession.this.
         */
        private final ManagedSession session;
        private final ServiceId serviceId;
        private final SessionRequestType sessionRequestType;
        private final int soTimeout;

        private SessionRequest(final Request<R> request, final ManagedSession managedSession,
                               final ServiceId serviceId) {
            super();
            this.request = request;
            this.session = managedSession;
            this.serviceId = serviceId;
            // Read once at construction: the request's own timeout when it offers one, otherwise
            // 300 * 1000 = 300000.
            if (request instanceof SoTimeoutAware) {
                this.soTimeout = ((SoTimeoutAware) request).getSoTimeout();
            } else {
                this.soTimeout = 300 * 1000; // 5 min
            }
            // LongTermRequest instances are marked LONGTERM in the session header, and every other
            // request is marked CUSTOM.
            if (request instanceof LongTermRequest) {
                sessionRequestType = SessionRequestType.LONGTERM;
            } else {
                sessionRequestType = SessionRequestType.CUSTOM;
            }
        }

        @Override
        public int getSoTimeout() {
            return this.soTimeout;
        }

        @Override
        public R executeRequestResponse(final Connection connection) throws IOException {
            // The protocol writes the header through the connection's output and reads the reply
            // from its input; the boolean result says whether the remote side still knows this
            // session.
            final boolean sessionExistsOnRemoteSide = connection.getConnectionCreationInformation()
                    .getCommunicationLayerProtocol().writeSessionRequestHeader(connection.getDataOutput(),
                            connection.getDataInput(), session, serviceId, sessionRequestType);

            R r;
            if (sessionExistsOnRemoteSide) {
                // its possible that status changed although 'connection' exits (bullet proofing...)
                session.setSessionStatus(SessionStatus.Connected);

                // this value indicates whether a request was handled properly
                final long bytesWrittenBefore = connection.getDataOutput().getIoStats().getBytesWritten();
                // The before and after counters bracket only the wrapped request, so header bytes
                // written above are not counted. For example, a before value of 1000 and an after
                // value of 1000 give a difference of 0, which raises CommunicationException even
                // though the request returned a result.
                r = request.executeRequestResponse(connection);
                final long bytesWrittenAfter = connection.getDataOutput().getIoStats().getBytesWritten();

                // at least something (the request code) must have been written
                if (bytesWrittenAfter - bytesWrittenBefore <= 0) {
                    throw new CommunicationException("executed request did not write anything to the other side. "
                            + "this is most probably a bug. at least a 'request code' has to be sent.");
                }

            } else {
                // start switching in session shutdown mode
                if (logger.isLoggable(Level.INFO)) {
                    // Here this is the SessionRequest, so the log shows its toString rather than
                    // the session's host string.
                    logger.log(Level.INFO, "session[" + this + "] does not exist on remote side - changing status to " +
                            SessionStatus.Forsaken + " and closing it...");
                }

                // Forsaken is set before closing, which makes every later status change a no-op
                // and makes every shutdown gate in the session refuse work.
                session.setSessionStatus(SessionStatus.Forsaken);
                sessionManager.closeSession(session, null, true, false, true);

                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "session forsaken - trying to re-handshake session[" + this + "]...");
                }

                // simply re-handshake
                final SessionHandshakeRequest sessionHandshakeRequest = new SessionHandshakeRequest(getSessionId(),
                        getSessionCreationInformation().getSessionType(), sessionManager);
                // The handshake runs on the same connection and asks for the same session id and
                // type, so a successful reply should describe this same session.
                final Session newSession = connection.executeRequest(sessionHandshakeRequest, false);

                // A null reply, or a session with a different id, counts as a failed re-handshake
                // and ends the request with CommunicationException.
                if (newSession == null || !newSession.getSessionId().equals(getSessionId())) {
                    final String msg = "unable to re-handshake session[" + this + "]";
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, msg);
                    }
                    throw new CommunicationException(msg);
                } else {
                    // notify parents right away
                    DefaultSession.this.notifySessionRecreated(DefaultSession.this, newSession);
                    // notify service about pre-request ; notification about post request
                    // takes place on methods parents
                    ((ManagedSession) newSession).notifyPreRequest(serviceId, connection);

                    // The retry writes a fresh header for the new session; if the remote side
                    // again reports the session as unknown, the same branch runs for newSession.
                    r = connection.executeRequest(new SessionRequest<R>(request, (ManagedSession) newSession, serviceId), false);

                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "re-handshake was successful for session[" + this + "]...");
                    }
                }
            }
            return r;
        }

        @Override
        public String toString() {
            // Output is the simple class name followed by the wrapped request's toString, and it
            // is what the log messages in this class print for this.
            return SessionRequest.class.getSimpleName() + " for: " + request.toString();
        }
    }

}
