/*
 * Wraps the shared TunnelJettyAccess singleton so that the tunnel engine can start, stop and
 * re-port one HTTP listener. Each state change synchronizes on the static logger, so start, stop
 * and port changes run one at a time, even across instances. The running flag is volatile, but it
 * is still read under that lock.
 */
package com.dynatrace.diagnostics.communication.http.server;

import com.dynatrace.diagnostics.communication.http.Tunnel;
import com.dynatrace.diagnostics.communication.http.TunnelJettyAccess;

import java.util.logging.Level;
import java.util.logging.Logger;

class TunnelHttpServer {

	private static final Logger log = Logger.getLogger(TunnelHttpServer.class.getName());

	private final TunnelServerEngine tunnelEngine;


	private int port;
	private volatile boolean isRunning;


	TunnelHttpServer(final TunnelServerEngine tunnelEngine, final int port) {
		this.tunnelEngine = tunnelEngine;
		this.port = port;
	}

	public int getTunnelListenPort() {
		return port;
	}

	public void setTunnelListenPort(final int port) {
		// While the server is running, a port change restarts the listener: stop runs first, then
		// start, so the new port reaches the singleton before the service comes back up.
		synchronized (log) {
			if (port == this.port)
				return;
			if(this.isRunning && !Tunnel.RUNTIME_SERVER_PORT_CHANGE_ALLOWED)
				throw new IllegalStateException("changing tunnel listen port once the tunnel server is running is forbidden");
			this.port = port;
			if(this.isRunning) {
				stop();
				start();
			}
		}
	}

	public boolean isRunning() {
		synchronized (log) {

			return isRunning;
		}
	}


	public void start() {
		synchronized (log) {
			// Repeated calls do nothing, so the engine can call this after every bind without
			// checking first.
			if (isRunning)
				return;
			isRunning = true;

			final TunnelJettyAccess jettyAccess = TunnelJettyAccess.getInstance();

			jettyAccess.setListenPort(port);
			jettyAccess.setTunnelServerEngine(tunnelEngine);

			try {
				jettyAccess.startService();
			} catch (final Exception e) {
				e.printStackTrace();
				// On a failed start the flag is reset, so a later start() tries again instead of
				// returning early.
				isRunning = false;
				return;
			}

			if (log.isLoggable(Level.INFO))
				log.log(Level.INFO, "tunnel http server listening on port " + port);

		}
	}

	public void stop() {
		synchronized (log) {
			if (isRunning) {
				isRunning = false;
				if (log.isLoggable(Level.FINE))
					log.log(Level.FINE, "stopping tunnel http server listening at " + port + " ...");

				final TunnelJettyAccess jettyAccess = TunnelJettyAccess.getInstance();
				jettyAccess.stopService();

				if (log.isLoggable(Level.INFO))
					log.log(Level.INFO, "tunnel http server listening on " + port + " stopped.");

			}
		}
	}

}
