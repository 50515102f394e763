/*
 * Registry that tracks tunnel server sockets by local port and tunnel sockets by client and socket
 * UUID, all under one mutex. The embedded HTTP server runs only while a socket or server socket is
 * registered: each bind may start it, and each close or shutdown may stop it. When the remote side
 * reports an opened socket, a new TunnelSocket is created, the client's compression flag is
 * recorded, and the socket is handed to the server socket listening on the requested port. Closed
 * sockets are queued per client until fetched with getClosedSocketsAndReset.
 */
package com.dynatrace.diagnostics.communication.http.server;

import com.dynatrace.diagnostics.communication.http.Tunnel;
import com.dynatrace.diagnostics.communication.http.TunnelServerSocket;
import com.dynatrace.diagnostics.communication.http.TunnelSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TunnelServerEngineImpl implements TunnelServerEngine {

    private static final Logger logger = Logger.getLogger(TunnelServerEngine.class.getName());

    /**
     * This HTTP server is started and stopped only through startHttpServerIfNecessary and
     * stopHttpServerIfNecessary, which are always called with the mutex held.
     */
    private final TunnelHttpServer httpServer;
    // list of all tunnel sockets for which binding / notification on opened is complete, maps from client id to socket id -> socket
    private final Map<UUID, Map<UUID, TunnelSocket>> sockets = new HashMap<UUID, Map<UUID, TunnelSocket>>();

    /**
     * Holds one compression flag per client. The first notifySocketOpened for a client sets it,
     * and it is never overwritten afterwards.
     */
    private final Map<UUID, Boolean> compressionInfo = new HashMap<UUID, Boolean>();

    // list of closed connections. maps from client id to a collection of his closed sockets
    private final Map<UUID, Collection<TunnelSocket>> closedSockets = new HashMap<UUID, Collection<TunnelSocket>>();
    // map of currently active server sockets (that "listen" on incoming tunnelsocket binding requests). maps from local port to socket
    private final Map<Integer, TunnelServerSocket> tunnelServerSockets = new HashMap<Integer, TunnelServerSocket>();
    private final Object mutex = new Object(); // guards sockets, compressionInfo, closedSockets and tunnelServerSockets

    public TunnelServerEngineImpl(final int port) {
        httpServer = new TunnelHttpServer(this, port);
    }

    /**
     * Returns the internal map itself; unlike getClientSockets(UUID), no copy is made.
     */
    protected Map<Integer, TunnelServerSocket> getServerSockets() {
        return tunnelServerSockets;
    }

    protected Map<UUID, Map<UUID, TunnelSocket>> getClientSockets() {
        return sockets;
    }

    @Override
    public boolean isSocketInUse(final int port) {
        synchronized (mutex) {
            return tunnelServerSockets.containsKey(port);
        }
    }

    @Override
    public void bind(final TunnelServerSocket tunnelServerSocket) throws IOException {
        if (tunnelServerSocket == null)
            throw new IllegalArgumentException("tunnelServerSocket must not be null");

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "binding " + tunnelServerSocket + "...");

        synchronized (mutex) {
            // The map is keyed by local port, so binding a second server socket on the same port
            // replaces the first one.
            this.tunnelServerSockets.put(tunnelServerSocket.getLocalPort(), tunnelServerSocket);
            // This must run after the put, because hasConnections reads the maps to decide whether
            // to start.
            startHttpServerIfNecessary();
        }
    }

    @Override
    public void close(final TunnelServerSocket tunnelServerSocket) {
        if (tunnelServerSocket == null)
            throw new IllegalArgumentException("tunnelServerSocket must not be null");

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "closing " + tunnelServerSocket + "...");

        synchronized (mutex) {
            // This is boxed so the Integer key is removed, not an entry at that index.
            this.tunnelServerSockets.remove(Integer.valueOf(tunnelServerSocket.getLocalPort()));
            stopHttpServerIfNecessary();
        }
    }

    @Override
    public synchronized void shutdown() throws IOException {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, "shutting down TunnelServerEngine...");

        synchronized (mutex) {
            // Closes work over copies of the map contents, so the maps may change during close
            // calls without disturbing these loops. Each socket is closed with remote
            // notification, and a failure is logged before the loop moves on.
            Collection<TunnelSocket> socketsToClose = new ArrayList<TunnelSocket>(64);
            for (Map.Entry<UUID, Map<UUID, TunnelSocket>> entry : sockets.entrySet()) {
                socketsToClose.addAll(entry.getValue().values());
            }
            for (TunnelSocket socket : socketsToClose) {
                try {
                    socket.close(true);
                } catch (IOException ioe) {
                    if (logger.isLoggable(Level.WARNING))
                        logger.log(Level.WARNING, "closing TunnelSocket[" + socket + "] failed.", ioe);
                }
            }
            Collection<TunnelServerSocket> serverSocketsToClose = new ArrayList<TunnelServerSocket>(64);
            for (Map.Entry<Integer, TunnelServerSocket> entry : tunnelServerSockets.entrySet()) {
                serverSocketsToClose.add(entry.getValue());
            }
            for (TunnelServerSocket serverSocket : serverSocketsToClose) {
                try {
                    serverSocket.close();
                } catch (IOException ioe) {
                    if (logger.isLoggable(Level.WARNING))
                        logger.log(Level.WARNING, "closing " + serverSocket + " failed.", ioe);
                }
            }
            // The HTTP server stops here only if the closes above have emptied both maps.
            stopHttpServerIfNecessary();
        }
    }

    @Override
    public boolean hasConnections() {
        synchronized (mutex) {
            return !sockets.isEmpty() || !tunnelServerSockets.isEmpty();
        }
    }

    private void startHttpServerIfNecessary() {
        // Callers hold the mutex, and hasConnections takes it again, which works because Java
        // monitors are reentrant.
        if (hasConnections()) {
            httpServer.start();
        }
    }

    private void stopHttpServerIfNecessary() {
        if (!hasConnections()) {
            httpServer.stop();
        }
    }

    @Override
    public void close(final TunnelSocket tunnelSocket, final boolean notifyRemoteSide) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "closing TunnelSocket [" + tunnelSocket + ", notifyRemoteSide=" + notifyRemoteSide + "]...");

        synchronized (mutex) {
            // store in "to be closed sockets" list so it will be removed on next client request
            UUID clientId = tunnelSocket.getRemoteEndpointId();
            // The socket is queued as closed before it is removed from the open set. Example:
            // client C holds sockets A and B, and closing A leaves closedSockets C->[A] and
            // sockets C->{B}. Closing B as well removes C entirely, and the HTTP server stops if
            // no server sockets remain.
            Collection<TunnelSocket> closedSocketsOfClient = closedSockets.get(clientId);
            if (closedSocketsOfClient == null) {
                closedSocketsOfClient = new ArrayList<TunnelSocket>(8);
                closedSockets.put(clientId, closedSocketsOfClient);
            }
            closedSocketsOfClient.add(tunnelSocket);

            // remove socket
            Map<UUID, TunnelSocket> clientSockets = sockets.get(tunnelSocket.getRemoteEndpointId());
            if (clientSockets != null) {
                clientSockets.remove(tunnelSocket.getId());
                if (clientSockets.isEmpty()) {
                    sockets.remove(tunnelSocket.getRemoteEndpointId());
                }
            }

            stopHttpServerIfNecessary();
        }
    }

    @Override
    public void bind(final TunnelSocket tunnelSocket) throws IOException {
        // TODO: test for duplicate socket entries?
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "binding TunnelSocket [" + tunnelSocket + "]...");

        synchronized (mutex) {
            // Sockets are keyed by client and then by socket id, so a second bind with the same
            // ids replaces the earlier entry.
            UUID clientId = tunnelSocket.getRemoteEndpointId();
            Map<UUID, TunnelSocket> clientSockets = sockets.get(clientId);
            if (clientSockets == null) {
                clientSockets = new HashMap<UUID, TunnelSocket>();
                sockets.put(clientId, clientSockets);
            }
            clientSockets.put(tunnelSocket.getId(), tunnelSocket);
            startHttpServerIfNecessary();
        }
    }

    @Override
    public void notifySocketClosed(final UUID clientId, final UUID socketId) throws IOException {
        Map<UUID, TunnelSocket> clientSockets;
        TunnelSocket tunnelSocket;
        // Only the lookup holds the mutex; the socket is closed outside it. An unknown client or
        // socket id is ignored.
        synchronized (mutex) {
            clientSockets = sockets.get(clientId);
            if (clientSockets == null)
                return;

            tunnelSocket = clientSockets.get(socketId);
        }
        if (tunnelSocket != null) {
            tunnelSocket.close(false);
        }

    }

    @Override
    public Map<UUID, TunnelSocket> getClientSockets(final UUID clientId) {
        // Returns a copy filled under the mutex, so callers can iterate it while other threads
        // change the registry. An unknown client gives an empty map.
        Map<UUID, TunnelSocket> response = new HashMap<UUID, TunnelSocket>();
        Map<UUID, TunnelSocket> socketsForClient;
        synchronized (mutex) {
            socketsForClient = sockets.get(clientId);
            if (socketsForClient != null) {
                response.putAll(socketsForClient);
            }
        }
        return response;
    }

    @Override
    public Collection<TunnelSocket> getClosedSocketsAndReset(final UUID clientId) {
        synchronized (mutex) {
            // Removing the entry is what resets the queue. A client with nothing queued gets null.
            return closedSockets.remove(clientId);
        }
    }

    @Override
    public boolean notifySocketOpened(final UUID clientId, final UUID socketId, final int connectPort,
            final boolean supportCompression) throws IOException {
        // The first open for a client fixes its compression flag. A later open that disagrees only
        // logs a warning. For example, true and then false keeps supportsCompression at true.
        final TunnelSocket tunnelSocket = new TunnelSocket(clientId, socketId);
        synchronized (mutex) {
            Boolean clientSupportsCompression = compressionInfo.get(clientId);
            if (clientSupportsCompression == null) {

                compressionInfo.put(clientId, supportCompression);
                if (logger.isLoggable(Level.INFO))
                    logger.info("Open first TunnelSocket for client: set compression support for client '" + clientId + "' to "
                            + supportCompression);
            } else {
                if (supportCompression != clientSupportsCompression) {
                    if (logger.isLoggable(Level.WARNING))
                        logger.warning("compression support differs for different TunnelSockets of client " + clientId);
                }
            }
        }
        // The socket is bound to Tunnel.SERVER_PORT on the wildcard address before it is offered
        // to a server socket.
        final SocketAddress bindpoint = new InetSocketAddress(Tunnel.SERVER_PORT);
        tunnelSocket.bind(bindpoint);

        final TunnelServerSocket tunnelServerSocket;
        synchronized (mutex) {
            tunnelServerSocket = tunnelServerSockets.get(connectPort);
        }

        // If a server socket listens on connectPort, it receives the new socket and the result is
        // true. Otherwise only a warning is logged and the result is false.
        if (tunnelServerSocket != null) {
            tunnelServerSocket.notifyAccept(tunnelSocket);
            return true;
        } else {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "received tunnelsocket open request for non-existing serversocket [" + connectPort + "]");
            return false;
        }

    }

    @Override
    public void setTunnelListenPort(final int tunnelPort) throws IOException {
        httpServer.setTunnelListenPort(tunnelPort);
    }

    @Override
    public boolean supportsCompression(final UUID clientId) {
        synchronized (mutex) {
            final Boolean clientSupportsCompression = compressionInfo.get(clientId);
            // A client with no recorded flag is treated as not supporting compression.
            return clientSupportsCompression != null && clientSupportsCompression;
        }
    }

}
