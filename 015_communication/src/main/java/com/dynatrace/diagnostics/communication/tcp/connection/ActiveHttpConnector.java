/*
 * Opens outgoing connections that carry this program's handshake, either straight to the remote
 * host or through an HTTP proxy tunnel set up with a CONNECT request. connect is the entry point:
 * it refuses to work until start has set the volatile started flag, then picks the direct or the
 * proxy path. Both paths end in connectOnPreparedSocketChannel, which runs the pre-handshake, the
 * version check and the handshake on the prepared socket and hands the result to the connection
 * factory. The proxy path sends CONNECT, reads the reply header byte by byte, and on a 407
 * challenge retries once with Basic credentials. The ConnectionConfig passed in is changed along
 * the way: its SSL, tunnelled and compression settings are rewritten to match the socket and the
 * negotiation actually used.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.http.TunnelSocket;
import com.dynatrace.diagnostics.communication.tcp.auth.BasicProxyAuthenticationInformation;
import com.dynatrace.diagnostics.communication.tcp.auth.ProxyAuthenticationInformation;
import com.dynatrace.diagnostics.communication.tcp.auth.ProxyAuthenticationType;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.core.Mode;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.protocol.CommunicationProtocols;
import com.dynatrace.diagnostics.communication.tcp.protocol.ConnectionHandshaker;
import com.dynatrace.diagnostics.communication.tcp.socket.SocketUtils;
import com.dynatrace.diagnostics.sdk.io.CompressionMode;
import com.dynatrace.diagnostics.sdk.io.CompressionStreamConstants;
import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.sdk.io.DataSocketFactory;
import com.dynatrace.diagnostics.util.modern.EncodingTools;
import com.dynatrace.diagnostics.util.modern.VersionCheckResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

/**
 * Active connector which creates new outgoing connections, either directly or through a configured Http proxy.
 * 
 */
public class ActiveHttpConnector extends AbstractConnector implements ActiveConnector {
	
	private static final Logger logger = Logger.getLogger(ActiveHttpConnector.class.getName());

	private static final String HTTP_10 = "HTTP/1.0";
	private static final String HTTP_11 = "HTTP/1.1";
	private static final String LB = "\r\n";
	private static final String PROXY_AUTHENTICATE_KEY = "Proxy-Authenticate: ";
	/**
	 * Selects the version written into the CONNECT request line; true by default, which gives
	 * "HTTP/1.1".
	 */
	private boolean useHttp11 = true;
	
	private ConnectionHandshaker connectionHandshaker;
	private ConnectionFactory connectionFactory;
	private EndpointIdAware endpointIdAware;
	/**
	 * Volatile so that start and stop called on one thread are seen by connect running on another;
	 * it gates only new connections, and connections already made are not touched.
	 */
	private volatile boolean started;

	/* Constructor */

	/**
	 * @param connectionHandshaker
	 *            handshaker used to perform the connection handshake. <b>Must not be null</b>
	 * @param connectionFactory
	 *            the connection factory can create {@link Connection} objects. <b>Must not be null</b>
	 */
	public ActiveHttpConnector(EndpointIdAware endpointIdAware, ConnectionFactory connectionFactory,
			ConnectionHandshaker connectionHandshaker) {
		super(Mode.Active);
		// Read only later, when the handshake request needs the local endpoint id.
		this.endpointIdAware = endpointIdAware;
		if (connectionHandshaker == null) {
			throw new IllegalArgumentException("connectionHandshaker must not be null");
		}
		if (connectionFactory == null) {
			throw new IllegalArgumentException("connectionFactory must not be null");
		}
		this.connectionHandshaker = connectionHandshaker;
		this.connectionFactory = connectionFactory;
	}

	public boolean isUseHttp11() {
		return useHttp11;
	}

	public void setUseHttp11(boolean useHttp11) {
		this.useHttp11 = useHttp11;
	}

	/* Implementation of the 'ActiveConnector' interface. */

	public Connection connect(ConnectionConfig connectionConfig, UUID connectionKey, Direction direction, Priority priority, Durability durability, boolean notifyListeners)
			throws IOException {
		// if we're not started (i.e. enabled), stop here
		if (!started) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "active connector not started - start active connector to allow new connections");
			}
			return null;
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "connecting to '" + connectionConfig + "'...");
		}

		Connection connection;
		// A tunnelled config skips the proxy branch and opens a socket straight to the remote
		// host, as does a config with no proxy.
		if (connectionConfig.isUseProxy() && !connectionConfig.isTunnelled()) {
			if (connectionConfig.getProxyType() == ConnectionConfig.ProxyType.HTTP) {
				connection = connectThroughHttpProxy(connectionConfig, connectionKey, direction, priority, durability);
			} else {
				// Only HTTP proxies are handled; any other proxy type fails with an unchecked
				// IllegalArgumentException rather than an IOException.
				throw new IllegalArgumentException("unable to connect to proxy of type " + connectionConfig.getProxyType());
			}
		} else {
			Socket socket = openSocket(connectionConfig.getRemoteHost(), connectionConfig.getRemotePort(), connectionConfig);
			connection = connectOnPreparedSocketChannel(socket, connectionConfig, connectionKey, direction, priority, durability);
		}
		// connection is null when the version check in connectOnPreparedSocketChannel fails, so
		// listeners are notified and success is logged only for a completed handshake.
		if (connection != null) {
			if (notifyListeners) {
				notifyConnectorListenerConnectionEstablished(connection);
			}
			if (logger.isLoggable(Level.INFO)) {
				StringBuilder sb = new StringBuilder();
				sb.append("connection to ");
				ManagedSocketConnection.appendHumanReadableString(sb, connection);
				sb.append(" has been established");
				logger.log(Level.INFO, sb.toString());
			}
		}
		return connection;
	}

	/**
	 * @throws IOException
	 */
	public Connection connectThroughHttpProxy(ConnectionConfig connectionConfig, UUID connectionKey, Direction direction, Priority priority, Durability durability) throws IOException {
		// Captured before openProxySocket toggles the flag, and used once the proxy answers 200 to
		// decide whether TLS is layered over the tunnel.
		boolean originalUseSSL = connectionConfig.isUseSSL();
		Socket socket = openProxySocket(connectionConfig, originalUseSSL);
		OutputStream outputStream = socket.getOutputStream();
		InputStream inputStream = socket.getInputStream();
		// The request ends with an empty line, so the proxy can answer at once; for remote host
		// srv and port 8040 its first line is "CONNECT srv:8040 HTTP/1.1".
		String request = createRequest(connectionConfig.getRemoteHost(), connectionConfig.getRemotePort());
		String response = executeRequestResponse(outputStream, inputStream, request);
		logRequestResponseIfNecessary(request, response);
		// For "HTTP/1.1 407 Proxy Authentication Required" this gives 407. Every branch except 200
		// and the authenticated retry closes the socket before throwing, so the proxy socket is
		// not left open when the tunnel fails.
		int responseCode = parseResponseCode(response);
		switch (responseCode) {
		case 200:
			if (!originalUseSSL) {
				return connectOnPreparedSocketChannel(socket, connectionConfig, connectionKey, direction, priority, durability);
			} else {
				// if configured to use ssl, it must be created from the connected socket
				// The tunnel is open at this point, so TLS to the remote host is layered over the
				// same proxy socket, not over a new connection.
				Socket sslSock = SocketUtils.createSSLSocketFromNormalSocket(socket, connectionConfig.getRemoteHost(), connectionConfig.getRemotePort());
				return connectOnPreparedSocketChannel(sslSock, connectionConfig, connectionKey, direction, priority, durability);
			}
		case 407:
			if (connectionConfig.isUseProxyAuthentication()) {
				ProxyAuthenticationType proxyAuthenticationType = parseProxyAuthenticationType(response);
				if (logger.isLoggable(Level.FINE)) {
					logger.info("proxy challenged authentication of type: " + proxyAuthenticationType);
				}
				ProxyAuthenticationInformation proxyAuthenticationInformation;
				try {
					// DIGEST, NTLM and unknown schemes throw here; the socket is closed before the
					// exception is rethrown so it does not stay open.
					proxyAuthenticationInformation = parseProxyAuthenticationInformation(response, proxyAuthenticationType);
				} catch (IllegalArgumentException e) {
					socket.close();
					throw e;
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.info("received authentication information: " + proxyAuthenticationInformation);
				}
				// When the proxy says it will drop the connection after the 407, the retry needs a
				// fresh proxy socket, and the stream locals are replaced so the authenticated
				// request is written to the new one.
				boolean connectionClosed = parseConnectionClose(response);
				if (connectionClosed) {
					socket.close();
					socket = openProxySocket(connectionConfig, originalUseSSL);
					outputStream = socket.getOutputStream();
					inputStream = socket.getInputStream();
				}
				// The retry is attempted only if the challenged scheme matches the configured one;
				// otherwise nothing more is sent and the socket is closed.
				if (connectionConfig.getProxyAuthenticationType().equals(proxyAuthenticationType)) {
					return connectWithAuthentication(connectionConfig, connectionKey, direction, priority, durability, proxyAuthenticationInformation, socket, outputStream, inputStream);
				} else {
					socket.close();
					throw new IOException("wrong authentication type challenged: proxy wants " + proxyAuthenticationType + " but "
							+ connectionConfig.getProxyAuthenticationType() + " is configured");
				}
			} else {
				socket.close();
				throw new IOException("proxy authentication required");
			}
		case 504:
			socket.close();
			throw new IOException("gateway timeout");
		case -1:
			socket.close();
			throw new IOException("response too short");
		default:
			socket.close();
			throw new IOException("unknown response code: " + responseCode);
		}
	}

	private Connection connectWithAuthentication(ConnectionConfig connectionConfig, UUID connectionKey, Direction direction, Priority priority, Durability durability, ProxyAuthenticationInformation proxyAuthenticationInformation, Socket socket, OutputStream outputStream,
			InputStream inputStream) throws IOException {
		// Only Basic is answered: a second CONNECT carries the encoded credentials on the same or
		// reopened socket. A 407 at this point means the proxy rejected them, hence the different
		// message from the first attempt.
		ProxyAuthenticationType type = proxyAuthenticationInformation.getProxyAuthenticationType();
		if (type.equals(ProxyAuthenticationType.BASIC)) {
			String request = createRequestWithBasicAuth(connectionConfig.getRemoteHost(), connectionConfig.getRemotePort(), proxyAuthenticationInformation.getRealm(),
					connectionConfig.getProxyUsername(), connectionConfig.getProxyPassword());
			String response = executeRequestResponse(outputStream, inputStream, request);
			logRequestResponseIfNecessary(request, response);
			int responseCode = parseResponseCode(response);
			switch (responseCode) {
			case 200:
				// Reads the config's SSL flag directly, since openProxySocket has already restored
				// it to the caller's value.
				if (!connectionConfig.isUseSSL()) {
					return connectOnPreparedSocketChannel(socket, connectionConfig, connectionKey, direction, priority, durability);
				} else {
					Socket sslSock = SocketUtils.createSSLSocketFromNormalSocket(socket, connectionConfig.getRemoteHost(), connectionConfig.getRemotePort());
					return connectOnPreparedSocketChannel(sslSock, connectionConfig, connectionKey, direction, priority, durability);
				}
			case 407:
				socket.close();
				throw new IOException("wrong username/password");
			case 504:
				socket.close();
				throw new IOException("gateway timeout");
			default:
				socket.close();
				throw new IOException("unknown response code: " + responseCode);
			}
		} else {
			throw new IllegalArgumentException("unsupported proxy authentication type " + type);
		}
	}

	/**
	 * Maps the challenged scheme to the data needed for a reply: Basic yields its realm, NONE
	 * yields null, and DIGEST, NTLM and any other value throw IllegalArgumentException.
	 */
	private ProxyAuthenticationInformation parseProxyAuthenticationInformation(String response, ProxyAuthenticationType proxyAuthenticationType) {
		ProxyAuthenticationInformation proxyAuthenticationInformation;
		switch (proxyAuthenticationType) {
		case BASIC:
			proxyAuthenticationInformation = parseBasicProxyAuthenticationInformation(response);
			break;
		case DIGEST:
			throw new IllegalArgumentException("proxy authentication 'DIGEST' not supported");
		case NTLM:
			throw new IllegalArgumentException("proxy authentication 'NTLM' not supported");
		case NONE:
			proxyAuthenticationInformation = null;
			break;
		default:
			throw new IllegalArgumentException("unknown proxy authentication type");
		}
		return proxyAuthenticationInformation;
	}

	/**
	 * The leg to the proxy is plain TCP, so SSL is switched off on the caller's config while that
	 * socket opens. It is set back to useSSL as soon as the socket is open, or when opening it
	 * fails.
	 */
	private Socket openProxySocket(ConnectionConfig config, boolean useSSL) throws IOException {
		config.setUseSSL(false);
		try {
			return openSocket(config.getProxyHost(), config.getProxyPort(), config);
		} finally {
			config.setUseSSL(useSSL);
		}
	}

	/**
	 * Every socket opened here, to the proxy or to the remote host, goes through SocketUtils with
	 * the config as it stands at that moment.
	 */
	private Socket openSocket(String host, int port, ConnectionConfig config) throws IOException {
		return SocketUtils.openAndConnectSocket(host, port, config);
	}

	private String executeRequestResponse(OutputStream outputStream, InputStream inputStream, String request) throws IOException {
		// String.getBytes uses the platform default charset; the request text is made of ASCII
		// constants, the host and port, and base64 credentials.
		outputStream.write(request.getBytes());
		outputStream.flush();
		return readResponse(inputStream);
	}

	private void logRequestResponseIfNecessary(String request, String response) {
		if (logger.isLoggable(Level.FINE)) {
			StringBuilder debugOutput = new StringBuilder();
			debugOutput.append("request [");
			// proxy credentials are masked
			debugOutput.append(request.replaceAll("(Proxy-Authorization: Basic )\\S+", "$1***"));
			debugOutput.append("] - response [");
			debugOutput.append(response);
			debugOutput.append("]");
			logger.log(Level.FINE, debugOutput.toString());
		}
	}

	private String createRequest(String host, int port) {
		StringBuilder requestBuffer = createRequestHeader(host, port);
		// The extra line break ends the header block; without it the proxy would keep waiting for
		// more headers and never answer.
		requestBuffer.append(LB);
		return requestBuffer.toString();
	}

	private String createRequestWithBasicAuth(String host, int port, String realm, String username, String password) {
		StringBuilder requestBuffer = createRequestHeader(host, port);
		requestBuffer.append("Proxy-Authorization: Basic ");
		// For username "a" and password "b" the encoded pair is "YTpi".
		String base64EncodedUsernameAndPassword = encodeBase64(username, password);
		requestBuffer.append(base64EncodedUsernameAndPassword);
		requestBuffer.append(LB);
		requestBuffer.append(LB);
		return requestBuffer.toString();
	}

	private String encodeBase64(String username, String password) {
		// Joins user and password with a colon before encoding, as Basic authentication expects;
		// getBytes and new String both use the platform default charset.
		String combined = username + ":" + password;
		byte[] encoded = EncodingTools.encodeBase64(combined.getBytes());
		return new String(encoded);
	}

	private StringBuilder createRequestHeader(String host, int port) {
		// Builds the request line plus the Host, User-agent and Connection headers, each ended by
		// CRLF; callers append any extra header and the blank line that ends the block. For host
		// srv and port 8040 the Host header reads "Host: srv:8040".
		StringBuilder requestBuffer = new StringBuilder();
		requestBuffer.append("CONNECT ");
		requestBuffer.append(host);
		requestBuffer.append(":");
		requestBuffer.append(port);
		requestBuffer.append(" ");
		requestBuffer.append(useHttp11 ? HTTP_11 : HTTP_10);
		requestBuffer.append(LB);
		requestBuffer.append("Host: ");
		requestBuffer.append(host);
		requestBuffer.append(":");
		requestBuffer.append(port);
		requestBuffer.append(LB);
		requestBuffer.append("User-agent: dynaTrace");
		requestBuffer.append(LB);
		requestBuffer.append("Connection: Keep-Alive");
		requestBuffer.append(LB);
		return requestBuffer;
	}

	private int parseResponseCode(String response) {
		// A response no longer than "HTTP/1.0", which is 8 characters, cannot hold a code and
		// yields -1, which the caller reports as "response too short".
		if (response.length() > HTTP_10.length()) {
			int indexOf1stBlank = response.indexOf(0x20);
			int indexOf2ndBlank = response.indexOf(0x20, indexOf1stBlank + 1);
			int indexOfLineEnd = response.indexOf(LB);
			if (indexOfLineEnd == -1) {
				indexOfLineEnd = response.length();
			}
			// The code ends at the second blank, or at the line end when the reason phrase is
			// missing: in "HTTP/1.1 200\r\n" there is no second blank, so the substring runs up to
			// the CRLF and gives "200".
			if (indexOf2ndBlank == -1 || indexOf2ndBlank > indexOfLineEnd) {
				indexOf2ndBlank = indexOfLineEnd;
			}
			String responseCodeAsString = response.substring(indexOf1stBlank + 1, indexOf2ndBlank);
			return Integer.valueOf(responseCodeAsString);
		}
		return -1;
	}

	private ProxyAuthenticationType parseProxyAuthenticationType(String response) {
		ProxyAuthenticationType proxyAuthenticationType = ProxyAuthenticationType.NONE;
		if (response.length() > HTTP_10.length()) {
			// Only the first Proxy-Authenticate header is read. The scheme is the word up to the
			// next blank, compared case-insensitively, so "Proxy-Authenticate: Basic
			// realm=\"proxy\"" gives BASIC; a missing header or an unknown scheme leaves NONE.
			int indexOfProxyAuthenticate = response.indexOf(PROXY_AUTHENTICATE_KEY);
			if (indexOfProxyAuthenticate != -1) {
				int fromIndex = indexOfProxyAuthenticate + PROXY_AUTHENTICATE_KEY.length();
				int indexOfFollowingBlank = response.indexOf(0x20, fromIndex);
				if (indexOfFollowingBlank != -1) {
					String proxyAuth = response.substring(fromIndex, indexOfFollowingBlank);
					if (ProxyAuthenticationType.BASIC.name().equalsIgnoreCase(proxyAuth)) {
						proxyAuthenticationType = ProxyAuthenticationType.BASIC;
					} else if (ProxyAuthenticationType.DIGEST.name().equalsIgnoreCase(proxyAuth)) {
						proxyAuthenticationType = ProxyAuthenticationType.DIGEST;
					} else if (ProxyAuthenticationType.NTLM.name().equalsIgnoreCase(proxyAuth)) {
						proxyAuthenticationType = ProxyAuthenticationType.NTLM;
					}
				}
			}
		}
		return proxyAuthenticationType;
	}

	private ProxyAuthenticationInformation parseBasicProxyAuthenticationInformation(String response) {
		int indexOfProxyAuthenticate = response.indexOf(PROXY_AUTHENTICATE_KEY);
		// The realm is the text between the first two double quotes after the header: for
		// realm="proxy" the result is proxy.
		int indexOfFirstDoubleQuote = response.indexOf('"', indexOfProxyAuthenticate);
		int indexOfSecondDoubleQuote = response.indexOf('"', indexOfFirstDoubleQuote + 1);
		String realm = response.substring(indexOfFirstDoubleQuote + 1, indexOfSecondDoubleQuote);
		return new BasicProxyAuthenticationInformation(realm);
	}

	private boolean parseConnectionClose(String response) {
		// Case-sensitive match on the exact header text; any other spelling or casing counts as
		// the proxy keeping the connection open.
		return response.contains("Proxy-Connection: Close");
	}

	private String readResponse(InputStream inputStream) throws IOException {
		StringBuilder sb = new StringBuilder();
		int noOfDelimitersRead = 0;
		// Counts consecutive CR or LF bytes, and any other byte resets the count. Four in a row is
		// the CRLF CRLF that ends an HTTP header, so reading stops right after the header and
		// leaves the tunnelled bytes in the stream; for "...OK\r\n\r\n" the count reaches 4 on the
		// last LF.
		while (noOfDelimitersRead < 4) {
			int read = inputStream.read();
			// end of stream before the header was complete
			if (read == -1) {
				break;
			}
			byte b = (byte) read;
			// Each byte is widened to a char on its own, which reproduces ASCII header text
			// exactly.
			sb.append((char) b);
			if (b == 0x0d || b == 0x0a) {
				noOfDelimitersRead++;
			} else {
				noOfDelimitersRead = 0;
			}
		}
		return sb.toString();
	}

	private Connection connectOnPreparedSocketChannel(Socket socket, ConnectionConfig connectionConfig, UUID connectionKey, Direction direction, Priority priority, Durability durability) throws IOException {
		try {
			// do the handshake
			DataSocket tempDataSocket = DataSocketFactory.createDataSocket(socket, CompressionMode.COMPRESSION_OFF);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "doing pre-handshake request...");
			}
			int compressionMode = connectionHandshaker.doPreConnectionHandshakeRequest(tempDataSocket, connectionConfig);
			connectionConfig.setCompressionMode(compressionMode);
			
			// Set those two options after the pre-handshake request, according to the kind of socket in use.
			connectionConfig.setUseSSL(socket instanceof SSLSocket);
			connectionConfig.setTunnelled(socket instanceof TunnelSocket);
			
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "pre-handshake request done (compression mode='" + CompressionStreamConstants.getCompressModeTxt(compressionMode) + "')");
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "doing handshake request...");
			}

			// Wraps the same socket again, now with the negotiated compression; the uncompressed
			// wrapper is not used after this point.
			DataSocket dataSocket = DataSocketFactory.createDataSocket(socket, CompressionMode.getCompressionMode(compressionMode));

			VersionCheckResult versionCheckResult = connectionHandshaker.doConnectionHandshakeVersionCheckRequest(dataSocket, CommunicationProtocols.getAvailableProtocolVersionRange());
			// A failed version check is not thrown as an error: the socket is closed and null is
			// returned, which connect passes on to its caller.
			if (versionCheckResult.failed()) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "handshake failed - " + versionCheckResult);
				}
				dataSocket.close();
				return null;
			}
			// The full handshake receives the version check result and the endpoint id; its
			// ConnectionCreationInformation, this connector and the compressed DataSocket go to
			// the factory.
			ConnectionCreationInformation connectionCreationInformation = connectionHandshaker.doConnectionHandshakeRequest(endpointIdAware.getEndpointId(), dataSocket, connectionConfig, connectionKey, direction, priority, durability, versionCheckResult);

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "handshake request done (connection creation information='" + connectionCreationInformation + "')");
			}

			// finished
			return connectionFactory.createConnection(connectionCreationInformation, this, dataSocket);
		} catch (Exception e) {
			// Any failure during the handshake or connection creation, checked or unchecked,
			// closes the socket and surfaces as a CommunicationException with the cause attached.
			socket.close();
			throw new CommunicationException("unable to establish connection", e);
		}
	}

	public void close() {
	}

	public void start() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "starting active connector...");
		}
		// Only the flag changes; starting opens no sockets.
		started = true;
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "active connector has been started");
		}
	}
	
	public void stop() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "stopping active connector...");
		}
		// Stopping makes later calls to connect return null without opening sockets, but leaves
		// connections already created open.
		started = false;
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "active connector has been stopped");
		}
	}
}
