package com.dynatrace.diagnostics.client.domain.integration.ide;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class IDEIntegrationManager {

	/**
	 * The local logger for this class.
	 */
	private static final Logger log = Logger.getLogger(IDEIntegrationManager.class.getName());
	private CodeLinkServer server;
	private int port = -1;
	private InetAddress bindAddr;

	public IDEIntegrationManager(int port) {
		this.server = new CodeLinkServer(port);
	}

	public IDEIntegrationManager(int port, InetAddress bindAddr) {
		this.server = new CodeLinkServer(port, bindAddr);
		this.bindAddr = bindAddr;
	}

	public void startIDEIntegrationServer() throws IOException {
		if (!server.isStarted()) {
			if (port > 0) {
				this.server = new CodeLinkServer(port, bindAddr);
			}
			server.startServer();
		}
	}

	public void stopIDEIntegrationServer() {
		server.stopServer();
	}

	public void setPort(int port) {
		if (port >= 0 && port <= 65535) {
			this.port = port;
		} else {
			throw new IllegalArgumentException("Specified port not valid");
		}
	}

	/**
	 * Indicates whether or not the IDE Integration Server is running
	 * 
	 * @return <code>true</code> if the server has been started, otherwise
	 *         <code>false</code>
	 */
	public synchronized boolean isServerRunning() {
		return server.isStarted();
	}

	/**
	 * Retrieves a list of {@link Plugin}s that are currently connected to the
	 * IDE Integration Server.
	 * 
	 * @return a list of currently connected {@link Plugin}s
	 */
	public synchronized List<Plugin> getCurrentlyConnectedPlugins() {
		return server.getConnectedPlugins();
	}

	/**
	 * Performs a request to a {@link Plugin}'s command queue to retrieve
	 * extended information that is required, but not yet known on the client
	 * side.
	 * 
	 * @param plugins
	 *            the list of {@link Plugin}s to retrieve information from.
	 */
	public synchronized void requestExtendedInformation(List<Plugin> plugins) {
		server.requestExtendedInformation(plugins);
	}

	/**
	 * Retrieves a list of Visual Studio {@link Plugin}s that are currently
	 * connected.
	 * 
	 * @return a list of currently connected Visual Studio Add-Ins.
	 */
	public List<Plugin> getCurrentlyConnectedVisualStudioAddIns() {
		List<Plugin> currentlyConnectedPlugins = getCurrentlyConnectedPlugins();
		List<Plugin> addIns = new ArrayList<Plugin>();
		for (Plugin plugin : currentlyConnectedPlugins) {
			Protocol.IDE ide = plugin.getIde();
			if (ide == Protocol.IDE.VS2003 || ide == Protocol.IDE.VS2005 || ide == Protocol.IDE.VS2008) {
				addIns.add(plugin);
			}
		}
		return addIns;
	}

	/**
	 * Retrieves a list of Eclipse {@link Plugin}s that are currently connected.
	 * 
	 * @return a list of currently connected Eclipse Add-Ins.
	 */
	public List<Plugin> getCurrentlyConnectedEclipsePlugins() {
		List<Plugin> currentlyConnectedPlugins = getCurrentlyConnectedPlugins();
		List<Plugin> addIns = new ArrayList<Plugin>();
		for (Plugin plugin : currentlyConnectedPlugins) {
			if (plugin.getIde() == Protocol.IDE.Eclipse) {
				addIns.add(plugin);
			}
		}
		return addIns;
	}

	/**
	 * Performs a look-up on the given {@link Plugin}.
	 * 
	 * @param plugin
	 *            the {@link Plugin} to perform the look-up on.
	 * @param request
	 *            the {@link LookupRequest} to perform
	 * @param callback
	 *            the callback that is invoked if the request may return
	 */
	public void lookup(Plugin plugin, LookupRequest request, LookupResponseCallback callback)
			throws SocketTimeoutException {
		server.lookup(plugin, request, callback);

	}

}
