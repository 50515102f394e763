package com.dynatrace.diagnostics.communication.http.client;

import com.dynatrace.diagnostics.communication.http.TunnelSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The servers are managed by this class. If a server is needed his is
 * his host is compared to the servers which are already managed by this engine.
 * If a the server is already managed it is used for the communication. Otherwise
 * a new server is created and added to the list of the managed servers.
 * <p>
 * Each server handles multiple socket. If a new socket is needed this socket
 * is creates in the corresponding server.
 * 
 */
public class TunnelClientEngineImpl implements TunnelClientEngine {

    private static final Logger logger = Logger
            .getLogger(TunnelClientEngine.class.getName());

    /**
     * One remote host per remote endpoint id, and all sockets to the same endpoint share it.
     * Access is guarded by the map's own lock.
     */
    private final Map<UUID, TunnelRemoteHost> hosts = new HashMap<UUID, TunnelRemoteHost>();
	
	/** 
	 * Creates a tunnel client engine instance.
	 */
    public TunnelClientEngineImpl() {
	}
    
    /**
     * {@inheritDoc}
     */
	@Override
	public void connect(final TunnelSocketConnector socketConnector)
			throws IOException {
		connect(socketConnector, socketConnector.getTunnelSocket()
				.getSoTimeout());
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public synchronized void connect(final TunnelSocketConnector socketConnector,
			final int socketTimeout) throws IOException {
		final TunnelSocket tunnelSocket = socketConnector.getTunnelSocket();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "connecting TunnelSocket [" + tunnelSocket	+ "]...");
		}
		if (tunnelSocket == null) {
			throw new IllegalArgumentException("tunnelsocket must not be null");
		}

		// Runs before the host lookup, under the engine lock only.
		TunnelRemoteHost.open(socketConnector, socketTimeout);
		
		final TunnelHostInfo tunnelHostInfo = tunnelSocket.getRemoteHostInfo();

		synchronized (this.hosts) {
			TunnelRemoteHost tunnelRemoteHost = this.hosts.get(tunnelSocket
					.getRemoteEndpointId());
			if (tunnelRemoteHost == null) {
				// The socket is added before connect so the host connects with it in place. A new
				// host is put in the map only after connect succeeds; if connect throws, it is
				// dropped.
				tunnelRemoteHost = new TunnelRemoteHost(tunnelHostInfo, socketConnector.getConnectionInfo());
				tunnelRemoteHost.addSocket(tunnelSocket);
				tunnelRemoteHost.connect(socketTimeout);
				hosts.put(tunnelSocket.getRemoteEndpointId(),
						tunnelRemoteHost);
			} else {
				tunnelRemoteHost.addSocket(tunnelSocket);
				tunnelRemoteHost.connect(socketTimeout);
			}
		}
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void close(final TunnelSocket tunnelSocket, final int socketTimeout,
			final boolean notifyRemoteSide) throws IOException {
		if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "closing TunnelSocket [" + tunnelSocket  + ", notifyRemoteSide=" + notifyRemoteSide + "]...");
        }
		if (tunnelSocket == null) {
			throw new IllegalArgumentException("tunnelsocket must not be null");
		}
		synchronized (this.hosts) {
			final TunnelRemoteHost tunnelRemoteHost = this.hosts.get(tunnelSocket
					.getRemoteEndpointId());
			// Sockets whose endpoint has no host in the map are ignored. A host is removed once
			// its last connection closes, so the next connect creates a new one.
			if (tunnelRemoteHost != null) {
				tunnelRemoteHost.close(tunnelSocket, socketTimeout, notifyRemoteSide);
				if (!tunnelRemoteHost.hasConnections()) {
					this.hosts.remove(tunnelSocket.getRemoteEndpointId());
				}
			}
		}
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void shutdown() throws IOException {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "shutting down TunnelClientEngine..."); 
		}
        final Collection<TunnelRemoteHost> hostsToShutdown = new ArrayList<TunnelRemoteHost>(64);
		// Hosts are taken and the map is cleared under the lock, while the shutdowns run outside
		// it so slow hosts do not block connect or close. One failing host is only logged and the
		// rest still shut down.
		synchronized (this.hosts) {
		    hostsToShutdown.addAll(this.hosts.values());
			this.hosts.clear();
		}
		for(final TunnelRemoteHost tunnelRemoteHost : hostsToShutdown) {
		    try {
                tunnelRemoteHost.shutdown();
            } catch (IOException ioe) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, "shutting down tunnel client " + tunnelRemoteHost + " failed. ", ioe);
                }
            }
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasConnections() {
        synchronized (hosts) {
            return !hosts.isEmpty();
        }
    }
}
