package com.dynatrace.diagnostics.client.webservices;

import com.dynatrace.diagnostics.client.Client;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.mortbay.http.SocketListener;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHttpContext;

/**
 * Starts the client's web service: an HTTP server on the client configuration's web services
 * address (all interfaces where it is empty) and port that hands every request to {@link ClientManagementServlet}.
 */
public class JettyStarter {

	private static final Logger log = Logger.getLogger(JettyStarter.class.getName());

	private static JettyStarter instance;

	private Server server;

	private JettyStarter() {
	}

	public static synchronized JettyStarter getInstance() {
		if (instance == null) {
			instance = new JettyStarter();
		}
		return instance;
	}

	/**
	 * Starts the server once; a failure (e.g. the port is taken) is logged and the client runs
	 * on without its web service.
	 */
	public synchronized void startService() {
		if (server != null) {
			return;
		}
		int port = Client.getClientConfig().getHttpPort();
		Server newServer = new Server();
		SocketListener listener = new SocketListener();
		listener.setPort(port);
		newServer.addListener(listener);
		ServletHttpContext context = (ServletHttpContext) newServer.getContext("/");
		context.setClassLoader(getClass().getClassLoader());
		try {
			String address = Client.getClientConfig().getHttpListenAddress();
			listener.setHost(address.length() == 0 ? null : address);
			context.addServlet("/", ClientManagementServlet.class.getName());
			newServer.start();
			server = newServer;
			log.info("client web service listens on port " + port);
		} catch (Exception e) {
			log.log(Level.WARNING, "client web service could not be started on port " + port + ": " + e.getMessage(), e);
		}
	}

	public synchronized void stopService() {
		if (server != null) {
			try {
				server.stop();
			} catch (InterruptedException e) {
				log.log(Level.WARNING, "client web service could not be stopped", e);
			}
			server = null;
		}
	}
}
