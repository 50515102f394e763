/*
 * Contract between the tunnel servlets and the socket registry. Sockets and server sockets are
 * bound and closed through it, and the remote side reports socket opens and closes by client and
 * socket UUID. Per-client queries return the open sockets, the closed sockets not yet fetched, and
 * compression support. The interface also changes the HTTP listen port and reports whether a local
 * port already has a server socket.
 */
package com.dynatrace.diagnostics.communication.http.server;

import com.dynatrace.diagnostics.communication.http.TunnelServerSocket;
import com.dynatrace.diagnostics.communication.http.TunnelSocket;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public interface TunnelServerEngine {

    void bind(TunnelServerSocket tunnelServerSocket) throws IOException;

    void bind(TunnelSocket tunnelSocket) throws IOException;

    void close(TunnelSocket tunnelSocket, boolean notifyRemoteSide);

    void close(TunnelServerSocket tunnelServerSocket);

    boolean notifySocketOpened(UUID clientId, UUID newSocketId, int connectPort, boolean supportCompression)
            throws IOException;

    void notifySocketClosed(UUID clientId, UUID socketId) throws IOException;

    void shutdown() throws IOException;

    boolean hasConnections();

    Map<UUID, TunnelSocket> getClientSockets(UUID clientId);

    Collection<TunnelSocket> getClosedSocketsAndReset(UUID clientId);

    void setTunnelListenPort(final int tunnelPort) throws IOException;

    boolean supportsCompression(final UUID clientId);

    boolean isSocketInUse(int port);
}
