package com.dynatrace.diagnostics.client.domain.integration.ide;

import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Provides a mechanism that allows for communication with various IDEs via the
 * <tt>Dynatrace IDE Integration</tt> plugins.
 * <p>
 * Clients typically communicate with the CodeLinkServer only through a
 * corresponding Facade implementation of this type. Clients should make sure
 * that the server is started before the first access.
 */
public class CodeLinkServer extends Thread {

	private ServerSocket serverSocket = null;
	private InetAddress bindAddr = null;
	/**
	 * The local port to use for the server. If set to <code>0</code> (the
	 * default value) the server uses an auto-generated port.
	 */
	private int port;
	/**
	 * The local logger for this class.
	 */
	private static final Logger log = Logger.getLogger(CodeLinkServer.class.getName());
	private final List<Plugin> connectedPlugins = Collections.synchronizedList(new ArrayList<Plugin>());
	private boolean started = false;
	private static final int LOOKUP_TIMEOUT = 1000 * 60;
	private static final int EXTENDED_INFO_TIMEOUT = 1000 * 5;

	private CodeLinkServer() {
		setDaemon(true);
		setName("IDE Integration Server");
	}

	public CodeLinkServer(int port, InetAddress bindAddr) {
		this();
		this.port = port;
		this.bindAddr = bindAddr;
	}

	public CodeLinkServer(int port) {
		this();
		this.port = port;
	}

	public void startServer() throws IOException {
		if (serverSocket != null) {
			throw new IllegalStateException("Server already started.");
		} else {
			if (bindAddr == null) {
				serverSocket = new ServerSocket(port);
			} else {
				serverSocket = new ServerSocket(port, 50, bindAddr);
			}
			this.started = true;
			start();
		}
	}

	public void stopServer() {
		try {
			this.serverSocket.close();
		} catch (IOException e) {
			if (log.isLoggable(Level.WARNING)) {
				log.log(Level.WARNING, "Error stopping IDE Integration Server", e);
			}
		}
		for (Plugin plugin : getConnectedPlugins()) {
			try {
				plugin.getSocket().close();
			} catch (IOException e) {
				if (log.isLoggable(Level.WARNING)) {
					log.warning("Error closing socket to plugin: " + plugin.toString());
				}
			}
		}
		if (log.isLoggable(Level.FINE)) {
			log.fine("IDE Integration Server stopped");
		}
		this.started = false;
	}

	@Override
	public void run() {
		Socket plugin = null;
		try {
			while ((plugin = this.serverSocket.accept()) != null) {
				servicePlugin(plugin);
			}
		} catch (IOException e) {
			if (log.isLoggable(Level.FINE)) {
				log.warning("IDE Integration Server stopped");
			}
		}
	}

	/**
	 * Performs the required protocol to handle a newly connected plug-in.
	 * 
	 * @param pluginSocket
	 *            the connected Plug-In's {@link Socket}.
	 */
	private void servicePlugin(Socket pluginSocket) {
		try {
			pluginSocket.setTcpNoDelay(true);
			pluginSocket.setKeepAlive(true);
			pluginSocket.setSoTimeout(EXTENDED_INFO_TIMEOUT);

			DataInputStream is = new DataInputStream(pluginSocket.getInputStream());
			DataOutputStream os = new DataOutputStream(pluginSocket.getOutputStream());

			Plugin plugin = handShake(is, os);
			Protocol.Version pluginVersion = plugin.getVersion();
			final Protocol.Version clientVersion = new Protocol.Version(Version.getMajor(), Version.getMinor(),
					Version.getRevision());
			if (log.isLoggable(Level.FINE)) {
				log.fine("Plugin/Add-In connected from: " + pluginSocket);
				log.fine("Plugin/Add-In version: " + pluginVersion.toString());
			}
			if (clientVersion.compareTo(pluginVersion) < 0) { // only compare
																// major and
																// minor
				os.write(Protocol.PLUGIN_VERSION_MISMATCH); // version mismatch
				pluginSocket.close();
				if (log.isLoggable(Level.FINE)) {
					log.fine("Plugin/Add-In version mismatch");
				}
			} else {
				os.write(Protocol.PLUGIN_VERSION_OK); // version ok

				Protocol.IDE ide = getIDE(is, os);
				String ideVersionStr = getIDEVersionStr(is, os);

				if (log.isLoggable(Level.FINE)) {
					log.fine("IDE: " + ide.toString());
					log.fine("IDE Version: " + ideVersionStr);
				}

				plugin.setIde(ide);
				plugin.setVersionString(ideVersionStr);
				plugin.setSocket(pluginSocket);
				pluginSocket.setSoTimeout(0);
				this.connectedPlugins.add(plugin);
			}
		} catch (Exception e) {

			if (log.isLoggable(Level.FINE)) {
				log.log(Level.WARNING, "Error while communicating with Plugin/Add-In", e);
			}
			IOUtils.closeQuietly(pluginSocket);
		}
	}

	/**
	 * Retrieves the IDEs version as String.
	 * 
	 * @param is
	 *            the plugin's input stream.
	 * @param os
	 *            the plugin's output stream.
	 * 
	 * @return the IDE's string representation of the version.
	 * 
	 * @throws IOException
	 *             if the communication with the plugin fails.
	 */
	private String getIDEVersionStr(DataInputStream is, DataOutputStream os) throws IOException {
		return readData(is);
	}

	/**
	 * Retrieves the plugin's IDE.
	 * 
	 * @param is
	 *            the plugin's input stream.
	 * @param os
	 *            the plugin's output stream.
	 * 
	 * @return the IDE the plugin is running in.
	 * 
	 * @throws IOException
	 *             if the communication with the plugin fails.
	 */
	private Protocol.IDE getIDE(DataInputStream is, DataOutputStream os) throws IOException {
		return Protocol.IDE.valueOf(is.read());
	}

	/**
	 * Performs a basic handshake with the newly connected {@link Plugin}.
	 * 
	 * @param is
	 *            the plugin's input stream.
	 * @param os
	 *            the plugin's output stream.
	 * 
	 * @throws IOException
	 *             if the communication with the plugin fails.
	 */
	private Plugin handShake(DataInputStream is, DataOutputStream os) throws IOException {
		int pluginMajor = is.read();
		int pluginMinor = is.read();
		int pluginRevision = is.read();
		Protocol.Version version = new Protocol.Version(pluginMajor, pluginMinor, pluginRevision);
		return new Plugin(version);
	}

	public List<Plugin> getConnectedPlugins() {
		removeDeadConnections();
		return new ArrayList<Plugin>(this.connectedPlugins);
	}

	/**
	 * Removes all {@link Plugin}s from this server's list of connected plugins
	 * that are no longer reachable (because they have been terminated).
	 */
	private synchronized void removeDeadConnections() {
		synchronized (this.connectedPlugins) {
			for (Iterator<Plugin> it = this.connectedPlugins.iterator(); it.hasNext();) {
				Plugin plugin = it.next();
				Socket socket = plugin.getSocket();
				try {
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(200);
				} catch (IOException e) {
					it.remove();
				}
			}
		}
	}

	private String readData(DataInputStream is) throws IOException {
		return readLengthPrefixed(is);
	}

	private static String readLengthPrefixed(DataInputStream is) throws IOException {
		int length = is.readInt();
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
		}
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException("Connection closed before all data was received");
			}
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return new String(buffer.toByteArray());
	}

	/**
	 * Indicates whether or not the server has been started.
	 * 
	 * @return <code>true</code> if the server has been started, otherwise
	 *         <code>false</code>
	 */
	public boolean isStarted() {
		return this.started;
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
		Socket socket = plugin.getSocket();
		Protocol.ResponseCode responseCode = Protocol.ResponseCode.NOT_FOUND;
		try {
			DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
			DataInputStream is = new DataInputStream(socket.getInputStream());

			outputStream.write(250);
			String callDescriptor = serializeToCallDescriptor(request.getFqClass(), request.getMethod(),
					request.getArgs());
			if (log.isLoggable(Level.FINE)) {
				log.fine("Performing source lookup: " + callDescriptor);
			}
			writeKnownData(outputStream, callDescriptor);

			socket.setSoTimeout(LOOKUP_TIMEOUT);
			int response = is.read();
			responseCode = Protocol.ResponseCode.valueOf(response);
			if (log.isLoggable(Level.FINE)) {
				log.fine("Source Lookup Status: " + responseCode.toString());
			}

		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException e) {
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.WARNING, "Error while performing source lookup", e);
			}
		} finally {
			try {
				socket.setSoTimeout(0);
			} catch (SocketException e) {
				if (log.isLoggable(Level.FINEST)) {
					log.log(Level.WARNING, "Error restoring Socket Timeout", e);
				}
			}
			if (callback != null) {
				callback.lookupResponse(responseCode);
			}
		}
	}

	private String serializeToCallDescriptor(String className, String methodName, String[] methodArgs) {
		StringBuffer sb = new StringBuffer();
		if (className != null && className.length() > 0) {
			sb.append(className);
		}
		sb.append(";");
		if (methodName != null && methodName.length() > 0) {
			sb.append(methodName);
		}
		sb.append(";");
		if (methodArgs != null && methodArgs.length > 0) {
			sb.append(methodArgs[0]);
			for (int i = 1; i < methodArgs.length; i++) {
				sb.append(",");
				sb.append(methodArgs[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Performs a request to a Plugin's command queue to retrieve extended
	 * information that is required, but not yet known on the client side.
	 * 
	 * @param plugins
	 *            the list of {@link Plugin}s to retrieve information from.
	 */
	public synchronized void requestExtendedInformation(List<Plugin> plugins) {
		for (Plugin plugin : plugins) {
			Socket socket = plugin.getSocket();
			try {
				DataInputStream is = new DataInputStream(socket.getInputStream());
				DataOutputStream os = new DataOutputStream(socket.getOutputStream());
				os.write(Protocol.REQUEST_STATUS);
				if (log.isLoggable(Level.FINE)) {
					log.fine("Requesting extended information");
				}
				socket.setSoTimeout(EXTENDED_INFO_TIMEOUT);
				String project = readKnownData(is);
				String path = readKnownData(is);
				plugin.setProject(project);
				plugin.setPath(path);
			} catch (IOException e) {
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.WARNING, "Error while fetching extend Plugin/Add-In information", e);
				}
			} finally {
				try {
					socket.setSoTimeout(0);
				} catch (SocketException e) {
					if (log.isLoggable(Level.FINEST)) {
						log.log(Level.WARNING, "Error restoring Socket Timeout", e);
					}
				}

			}
		}
	}

	private String readKnownData(DataInputStream is) throws IOException {
		return readLengthPrefixed(is);
	}

	private void writeKnownData(DataOutputStream os, String data) throws IOException {
		// the length prefix is the number of bytes that follow
		byte[] bytes = data.getBytes();
		os.writeInt(bytes.length);
		os.write(bytes);
	}

}
