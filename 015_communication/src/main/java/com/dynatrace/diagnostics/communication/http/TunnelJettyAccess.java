package com.dynatrace.diagnostics.communication.http;

import com.dynatrace.diagnostics.communication.http.server.TunnelServerEngine;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.mortbay.http.SocketListener;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHttpContext;

/**
 * provides access to the engine
 * 
 * 
 */
@SuppressWarnings("deprecation")
public class TunnelJettyAccess {

	/** logger */
	private static Logger log = Logger.getLogger(TunnelJettyAccess.class.getName());

	/** Jetty server listen port */
	private int tunnelListenPort;
	
	/** instance */
	private static TunnelJettyAccess instance = null;

	/** the Jetty server */
	private Server server = null;

	/** server engine */
	private TunnelServerEngine tunnelServerEngine = null;

	/**
	 * creates a new instance
	 */
	protected TunnelJettyAccess() {
	}

	/**
	 * 
	 * @return a reference to the current instance, creates one if not already
	 *         exists
	 */
	public static TunnelJettyAccess getInstance() {
		// Lazy creation on first call. Later calls return the same instance.
		if (instance == null) {
			instance = new TunnelJettyAccess();
		}

		return instance;
	}


	/**
	 * @param engine
	 *            the tunnelServerEngine to set
	 */
	public void setTunnelServerEngine(TunnelServerEngine engine) {
		this.tunnelServerEngine = engine;
	}

	/**
	 * 
	 * @return the current server engine
	 */
	public TunnelServerEngine getTunnelServerEngine() {
		return tunnelServerEngine;
	}
	
	/**
	 * Set the tunnel listen port for the Jetty HTTP server 
	 * @param port Port number to use
	 */
	public void setListenPort(int port) {
		this.tunnelListenPort = port ;
	}

	/**
	 * Start the Jetty server
	 * 
	 * @throws Exception thrown when Jetty can't start.
	 */
	public void startService() throws Exception {
		// A second call while a server exists does nothing. The listen port is read only here, so
		// setListenPort after start takes effect only after stop and a new start.
		if (server == null) {
			if (log.isLoggable(Level.FINE)) 
				log.log(Level.FINE, "starting up Jetty HTTP server...");
			server = new Server();

			SocketListener listener = new SocketListener();
			listener.setPort(tunnelListenPort);
			server.addListener(listener);

			ServletHttpContext context = (ServletHttpContext) server
					.getContext(HttpContexts.ROOT);

			// Servlets are registered by class name, so they must be loadable through this class's
			// loader.
			context.setClassLoader(getClass().getClassLoader());
			// Prefix mappings under /tunnel take the open, close and data requests. The "/"
			// mapping below acts as the default for every other path.
			context.addServlet(HttpContexts.OPEN + "/*",
					"com.dynatrace.diagnostics.communication.http.server.TunnelSocketOpenServlet");
			context.addServlet(HttpContexts.CLOSE + "/*",
					"com.dynatrace.diagnostics.communication.http.server.TunnelSocketCloseServlet");
			context.addServlet(HttpContexts.DATA + "/*",
					"com.dynatrace.diagnostics.communication.http.server.TunnelSocketDataServlet");
			context.addServlet(HttpContexts.ROOT,
					"com.dynatrace.diagnostics.communication.http.server.TunnelRootServlet");

			try {
				server.start();
			} catch (Exception e) {
				server = null;
				throw e;
			}
			if (log.isLoggable(Level.FINE)) 
				log.log(Level.FINE, "Jetty HTTP server started...");
		}
	}

	/**
	 * stop the Jetty server
	 */
	public void stopService() {
		if (server != null) {
			try {
				server.stop();
				// The field is cleared only after a successful stop, which lets startService build
				// a fresh server. If stop is interrupted, the old server stays set and
				// startService does nothing.
				server = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}
}
