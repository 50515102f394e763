/*
 * Manages inbound connections on top of a socket handler that stores each data socket with its
 * Connection as the attachment. Lookups, counts, key lists and I/O totals are all computed by
 * scanning those attachments, while admin listeners are told of adds, releases and closes. add,
 * release, notifyClosed and createConnection reject outbound connections or directions.
 * createConnection builds connections that are given this adapter, which then receives their
 * release and close notices, removes closed sockets and logs. Operations that would need idle or
 * fetched bookkeeping are unsupported.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketHandler;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SocketHandlerAdapter extends AbstractConnectionAdmin {

    private static final Logger logger = Logger.getLogger(
        SocketHandlerAdapter.class.getName());

    private final SocketHandler<Connection, RequestHeader> socketHandler;

    /**
     * A plain list: a listener added twice is notified twice, in the order it was added.
     */
    private Collection<ConnectionAdminListener> connectionAdminListeners =
        new ArrayList<ConnectionAdminListener>();

    /**
     * Held apart from the live connections so that getIoStats can add their totals to those of the
     * connections still attached.
     */
    private final IoStatsImpl closedConnectionIoStats = new IoStatsImpl();
    /**
     * Reused by every getIoStats call; callers all get this same object, which is overwritten on
     * the next call.
     */
    private final IoStatsImpl totalIoStats = new IoStatsImpl();

    public SocketHandlerAdapter(SocketHandler<Connection, RequestHeader> socketHandler) {
        this.socketHandler = socketHandler;
    }

    @Override
    public void addConnectionAdminListener(ConnectionAdminListener connectionAdminListener) {
        connectionAdminListeners.add(connectionAdminListener);
    }

    @Override
    public void add(Connection connection, boolean fetchImmediately) {
        failOnOutboundConnection(connection);

        // Inbound connections always enter idle; an immediate fetch is rejected even after the
        // outbound check passed.
        if (fetchImmediately) {
            throw new IllegalArgumentException("inbound connection must not be fetched");
        }

        if (logger.isLoggable(Level.FINE))
            logger.fine("adding connection " + connection + " to pool (idle)");

        // The data socket is registered with the connection as its attachment; every lookup below
        // reads these attachments.
        socketHandler.add(connection.getDataSocket(), connection);

        for (ConnectionAdminListener connectionAdminListener : connectionAdminListeners) {
            connectionAdminListener.notifyConnectionAdded(connection);
        }

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "pool size is " + getNrOfConnections());
    }

    @Override
    public void release(Connection connection, boolean updateConnectionStatistics) {
        failOnOutboundConnection(connection);

        // update statistics
        if (updateConnectionStatistics) {
            // The flag only controls statistics; listeners are notified either way.
            connection.getConnectionStatistics().notifyRelease();
        }

        for (ConnectionAdminListener connectionAdminListener : connectionAdminListeners) {
            connectionAdminListener.notifyConnectionReleased(connection);
        }
    }

    @Override
    public void notifyClosed(Connection connection,
                             boolean closeSocket,
                             boolean deliberately,
                             String reason,
                             Throwable t) {
        failOnOutboundConnection(connection);

        // The removal comes before the listener calls, so the pool size logged below is read after
        // this connection leaves the handler.
        socketHandler.closeAndRemove(connection, closeSocket);

        addToClosedConnectionIoStats(connection);

        for (ConnectionAdminListener connectionAdminListener : connectionAdminListeners) {
            connectionAdminListener.notifyConnectionClosed(connection);
        }

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "pool size is " + getNrOfConnections());

        logConnectionClosedMessage(logger, connection, deliberately, reason, t);
    }

    @Override
    public Connection fetch(Object key, Priority priority, Cancelable cancelable, long timeoutInMillis) {
        // Only the plain form is supported, with timeout -1 and no cancelable; priority is
        // ignored.
        if (timeoutInMillis != -1) {
            throw new IllegalArgumentException("timeout not supported");
        }
        if (cancelable != null) {
            throw new IllegalArgumentException("cancelable not supported");
        }

        // Takes the first attached connection whose key equals key, in the handler's iteration
        // order; with no match, null is passed to setConnectionStateToFetched and returned.
        Connection connection = null;
        Collection<Connection> connections = socketHandler.getAttachments();
        for (Connection c : connections) {
            // equals is called on the stored key, so a null argument matches nothing.
            if (c.getConnectionCreationInformation().getConnectionKey().equals(key)) {
                connection = c;
                break;
            }
        }

        setConnectionStateToFetched(connection);

        return connection;
    }

    @Override
    public int getNrOfConnections() {
        // Counts sockets, not distinct keys.
        return socketHandler.getNrOfSockets();
    }

    @Override
    public int getNrOfConnections(Object key) {
        // For example, attached connections with keys A, A and B give 2 for A and 0 for C.
        int nrOfConnections = 0;
        Collection<Connection> connections = socketHandler.getAttachments();
        for (Connection connection : connections) {
            if (connection.getConnectionCreationInformation()
                          .getConnectionKey().equals(key)) {
                nrOfConnections++;
            }
        }
        return nrOfConnections;
    }

    /**
     * No idle or fetched bookkeeping is kept here, so this count and the fetched count both throw.
     */
    @Override
    public int getNrOfIdleConnections() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getNrOfFetchedConnections() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<Object> getConnectionKeys() {
        Collection<Connection> connections = socketHandler.getAttachments();
        // Keys are listed once per connection, so a key shared by two connections appears twice.
        Collection<Object> keys = new ArrayList<Object>(connections.size());
        for (Connection connection : connections) {
            keys.add(connection.getConnectionCreationInformation().getConnectionKey());
        }

        return keys;
    }

    @Override
    public Collection<Object> getIdleConnectionKeys() {
        Collection<Connection> connections = socketHandler.getAttachments();
        Collection<Object> keys = new ArrayList<Object>(connections.size());
        for (Connection connection : connections) {
            // Only released connections count as idle.
            if (connection.isReleased()) {
                keys.add(connection.getConnectionCreationInformation().getConnectionKey());
            }
        }

        return keys;
    }

    @Override
    public Connection createConnection(ConnectionCreationInformation connectionCreationInformation,
                                       Connector connector,
                                       DataSocket dataSocket) {
        // Checked on the direction because no Connection exists yet; the connector argument is not
        // used.
        failOnOutboundConnection(connectionCreationInformation.getDirection());

        // create connection
        return new ManagedSocketConnection(connectionCreationInformation,
            dataSocket, this);
    }

    @Override
    public void close() throws IOException {
        // copy the connections before the socket handler is closed, then close them
        Iterable<Connection> connections =
            new HashSet<Connection>(socketHandler.getAttachments());

        // The handler is closed first, then each connection from the copy.
        socketHandler.close();

        for (Connection connection : connections) {
            connection.close();
        }
    }

    @Override
    public Collection<ConnectionCreationInformation> getConnectionInfos(Object key) {
        // A HashSet, so equal creation information from several connections appears once.
        Collection<ConnectionCreationInformation> connectionInfos =
            new HashSet<ConnectionCreationInformation>();
        Collection<Connection> connections = socketHandler.getAttachments();
        for (Connection connection : connections) {
            if (connection.getConnectionCreationInformation()
                          .getConnectionKey().equals(key)) {
                connectionInfos.add(connection.getConnectionCreationInformation());
            }
        }

        return connectionInfos;
    }

    @Override
    public void addIoStats(IoStatsImpl ioStats, Object key) {
        Collection<Connection> connections = socketHandler.getAttachments();
        for (Connection connection : connections) {
            if (connection.getConnectionCreationInformation()
                          .getConnectionKey().equals(key)) {
                // Each data socket's stats must be an IoStatsImpl; any other IoStats type fails
                // this cast with a ClassCastException.
                ioStats.add((IoStatsImpl) connection.getDataSocket().getIoStats());
            }
        }
    }

    @Override
    public IoStats getIoStats() {
        // Example: live connections that read 100 and 50 bytes, plus closed totals of 30, give a
        // getBytesRead of 180 on the result.
        long bytesRead = 0;
        long bytesReadCompressed = 0;
        long bytesWritten = 0;
        long bytesWrittenCompressed = 0;

        Collection<Connection> connections = socketHandler.getAttachments();
        for (Connection connection : connections) {
            bytesRead += connection.getDataSocket().getIoStats().getBytesRead();
            bytesReadCompressed += connection.getDataSocket().getIoStats().getBytesReadCompressed();
            bytesWritten += connection.getDataSocket().getIoStats().getBytesWritten();
            bytesWrittenCompressed += connection.getDataSocket().getIoStats().getBytesWrittenCompressed();
        }

        totalIoStats.setBytesRead(bytesRead + getClosedConnectionIoStats().getBytesRead());
        totalIoStats.setBytesReadCompressed(bytesReadCompressed + getClosedConnectionIoStats().getBytesReadCompressed());
        totalIoStats.setBytesWritten(bytesWritten + getClosedConnectionIoStats().getBytesWritten());
        totalIoStats.setBytesWrittenCompressed(bytesWrittenCompressed + getClosedConnectionIoStats().getBytesWrittenCompressed());

        return totalIoStats;
    }

    @Override
    public Iterator<Connection> iterator() {
        throw new UnsupportedOperationException();
    }

    /**
     * Used before a connection exists; the Connection overload below reads the same fact from its
     * creation information.
     */
    private void failOnOutboundConnection(Direction direction) {
        if (direction == Direction.Outbound) {
            throw new IllegalArgumentException(
                "outbound connections not supported");
        }
    }

    private void failOnOutboundConnection(Connection connection) {
        if (connection.getConnectionCreationInformation().isOutbound()) {
            throw new IllegalArgumentException(
                "outbound connections not supported");
        }
    }
}
