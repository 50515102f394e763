package com.dynatrace.diagnostics.communication.http;

import com.dynatrace.diagnostics.communication.http.client.TunnelClientEngine;
import com.dynatrace.diagnostics.communication.http.client.TunnelClientEngineImpl;
import com.dynatrace.diagnostics.communication.http.client.TunnelConnectionInfo;
import com.dynatrace.diagnostics.communication.http.server.TunnelServerEngine;
import com.dynatrace.diagnostics.communication.http.server.TunnelServerEngineImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates tunnel socket and server socket objects. 
 */
public class Tunnel {
		
	/**
	 * Property name which indicates if tunneling is globally enabled on this
	 * system
	 */
	private final static String GLOBAL_CONFIG_TUNNEL_PROPERTY = "com.dynatrace.communication.tunnel.global.enabled";
	/**
	 * Property name used to identify which charset is used when writing to the
	 * HTTP stream or reading data from the HTTP stream.<br/>
	 * Default value is UTF-8
	 */
	private final static String PROPERTY_DEFAULT_CHARSET = "com.dynatrace.communication.tunnel.charset";
	/**
	 * Property name indicating the port on which the Jetty server listens to.
	 */
	private final static String PROPERTY_DEFAULT_LISTEN_PORT = "com.dynatrace.communication.tunnel.listenport";
	/**
	 * Property name indicating the maximum number of bytes which is read in one
	 * HTTP read call. <br/>
	 * In that respect chunk limit indicates the size of the internal buffer
	 * of a {@link TunnelSocket} instance.
	 * <br/>
	 * <br/>
	 * This parameter is important to limit the memory needed per
	 * {@link TunnelSocket} instance. If having a very high number of sockets
	 * set the parameter to a low value. <br/>
	 * If having a low number of sockets but with high bandwidth, set the value
	 * to a high value.<br/>
	 * <br/>
	 * <b>Default Value:</b> 2MB
	 */
	private final static String PROPERTY_DEFAULT_CHUNK_LIMIT = "com.dynatrace.communication.tunnel.chunklimit";
	/**
	 * Property name used to indicate the internal socket buffer size when
	 * writing or reading from an HTTP client or server connection.
	 * <p>
	 * <b>Default value:</b> 256KB
	 */
	private final static String PROPERTY_DEFAULT_SOCKET_BUFFER_SIZE = "com.dynatrace.communication.tunnel.pipesize";
	/**
	 * Property name used to indicate if compression is allowed or not. If true
	 * compression is allowed. If false no compression is allowed.<br/>
	 * Compression might lead to lower poll durations but brings an overhead
	 * caused by compressing and decompressing data.<br/>
	 * This parameter is a blend between throughput and total traffic needed.
	 * <p>
	 * <b>default value:</b> true
	 */
	private final static String PROPERTY_ENABLE_COMPRESSION = "com.dynatrace.communication.tunnel.compression";
	
	/**
	 * Property name used to indicate if it is possible to change the server listen port
	 * during runtime. If true {@link #setTunnelListenPort(int)} may be used to change
	 * the listen port during runtime. If false {@link #setTunnelListenPort(int)} is
	 * not possible.
	 */
	public static final String PROPERTY_ENABLE_LISTEN_PORT_CHANGE = "com.dynatrace.communication.tunnel.http.enablelistenportchange";

	
	/**
	 * default encoding
	 */
	private final static String ENCODING_DEFAULT = "UTF-8";
	
	
	/** defines the default server listen port */
	private final static int SERVER_PORT_DEFAULT = 8023;
	
	
	/** Defines the default maximum number of bytes in one request */
	private static final int MAX_NR_OF_BYTES_IN_HTTP_REQUEST_DEFAULT = 2 * 1024 * 1024;
	
	/** defines the default size for socket streams */
	private final static int SOCKET_STREAM_BUFFER_SIZE_DEFAULT = 256 * 1024;

	/** the ID (random UUID) for all clients */
	public final static UUID CLIENTID = UUID.randomUUID();

	/** the ID (random UUID) for all server */
	public final static UUID SERVERID = UUID.randomUUID();

	/**
	 * the encoding used for HTTP
	 */
	public final static String ENCODING = readStringProperty(
			PROPERTY_DEFAULT_CHARSET, ENCODING_DEFAULT);

	/**
	 * the charset used for HTTP
	 */
	public final static Charset CHARSET = Charset
			.forName(ENCODING);
	
	/** indicates if GZip compression is allowed or not */
	public final static boolean GZIP_COMPRESSION_ALLOWED = readBooleanProperty(PROPERTY_ENABLE_COMPRESSION, true);

	/** indicates if all HTTP requests are to be tunneled */
	public static boolean FORCE_TUNNELING = readBooleanProperty(GLOBAL_CONFIG_TUNNEL_PROPERTY, false);

	/**
	 * Jetty servers listen port
	 */
	public static final int SERVER_PORT = readIntProperty(PROPERTY_DEFAULT_LISTEN_PORT, SERVER_PORT_DEFAULT);
	
	/**
	 * maximum number of bytes in HTTP requests
	 */
	public static final int MAX_NR_OF_BYTES_IN_HTTP_REQUEST = readIntProperty(PROPERTY_DEFAULT_CHUNK_LIMIT, MAX_NR_OF_BYTES_IN_HTTP_REQUEST_DEFAULT);
	/**
	 * size for socket streams
	 */
	public static final int SOCKET_STREAM_BUFFER_SIZE = readIntProperty(PROPERTY_DEFAULT_SOCKET_BUFFER_SIZE, SOCKET_STREAM_BUFFER_SIZE_DEFAULT);

	/** indicates if changing server port in a tunneling client is allowed */
	public static final boolean RUNTIME_SERVER_PORT_CHANGE_ALLOWED = readBooleanProperty(PROPERTY_ENABLE_LISTEN_PORT_CHANGE, true);

	/**
	 * Reads a boolean property
	 * @param property property to read
	 * @param defaultValue if the property hasn't been set in the Java environment, this value is returned (default)
	 * @return Property read
	 */
	public static boolean readBooleanProperty(String property, boolean defaultValue) {
		String value = System.getProperty(property);
		if (value == null)
			return defaultValue;

		// Only the exact lower-case string "true" yields true. Any other value that is set,
		// including "TRUE", yields false rather than the default.
		return Boolean.TRUE.toString().equals(value);
	}
	
	/**
	 * Read an int property
	 * @param property Name of the property to read
	 * @param defaultValue if the property hasn't been set in the Java environment, this value is returned (default)
	 * @return Property read
	 */
	private static int readIntProperty(String property, int defaultValue) {
		String value = System.getProperty(property);
		if (value == null)
			return defaultValue;

		try {
			// Anything parseInt rejects, such as "80a" or a value with surrounding spaces, falls
			// back to the default. Negative numbers are returned as they are.
			return Integer.parseInt(value);
		} catch (Exception ignored) {
			return defaultValue;
		}
	}
	

	/**
	 * Reads a string property
	 * @param property Name of the property to read
	 * @param defaultValue if the property hasn't been set in the Java environment, this value is returned (default)
	 * @return Property read
	 */
	private static String readStringProperty(String property, String defaultValue) {
		// Only an unset property falls back to the default. Any value that is set is returned
		// unchanged.
		String value = System.getProperty(property);
		if (value == null)
			return defaultValue;

		return value;
	}
	
    /** the logger for the server */
    private final static Logger logger         = Logger.getLogger(Tunnel.class.getName());

	/**
	 * client engine
	 */
	private final static TunnelClientEngine tunnelClientEngine;

	/**
	 * server engine
	 */
	private final static TunnelServerEngine tunnelServerEngine;
	
	static {
		// Static initialisation runs in textual order, so SERVER_PORT is already read from the
		// properties here. If its declaration moved below this block, the server engine would
		// receive 0.
		tunnelClientEngine = new TunnelClientEngineImpl();
		tunnelServerEngine = new TunnelServerEngineImpl(SERVER_PORT);
	}
	
	/**
	 * no instances of this class are necessary => private constructor
	 */
	private Tunnel() {
	}

	/**
	 * check if a socket is in use and therefore should not be closed
	 * @param port the socket to check
	 * @return true if the socket is in use, otherwise false
	 */
	public static boolean isSocketInUse(int port) {
		// Delegates to the server engine, which was created once in the static block.
		return tunnelServerEngine.isSocketInUse(port);
	}

	/**
	 * 
	 * @return the singleton instance of the client engine
	 */
    static TunnelClientEngine getClientEngineInstance() {
        return tunnelClientEngine;
    }

	/**
	 * 
	 * @return the singleton instance of the server engine
	 */
    static TunnelServerEngine getServerEngineInstance() {
    	return tunnelServerEngine;
    }

	/**
     * Shutdown all tunneling sockets /server socket.
     * Use this only if you want to immediately shut down all tunnel (socket/server) stuff.
     */
    public static void shutdownnow() {
    	// Public entry point. Client and server engines are shut down in that order.
    	shutdown();
    }
	
    /**
     * Synchronized so that concurrent shutdown calls run one after another. Each engine has its
     * own try, so a failure in the client engine still lets the server engine shut down.
     */
    private static synchronized void shutdown() {
    	try {
			getClientEngineInstance().shutdown();
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "error while shutting down client engine: " + e.getMessage(), e);
		}
    	try {
			getServerEngineInstance().shutdown();
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "error while shutting down server engine: " + e.getMessage(), e);
		}
    }
    
    /**
     * Create a new {@link TunnelServerSocket} instance and bind it to the given address.
     * @param listenAddress Hostname/IP or null if to bind by default
     * @param port Port to bind
     * @return ServerSocket the {@link TunnelServerSocket} created and bound
     * @throws IOException if {@link TunnelServerSocket} can't be created
     */
    public static ServerSocket openAndBindServerSocket(String listenAddress, int port) throws IOException {
    	if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, "opening and binding TunnelServerSocket to [" + (listenAddress == null || listenAddress.isEmpty() ? "0.0.0.0" : listenAddress) + ":" + port + "]...");

    	InetSocketAddress addressToBind = null;
    	if (listenAddress != null && !listenAddress.isEmpty()) {
    		// Name resolution can throw UnknownHostException, an IOException, before any socket is
    		// created.
    		InetAddress inetAddress = InetAddress.getByName(listenAddress);
    		addressToBind = new InetSocketAddress(inetAddress, port);
    	} else {
    		// Wildcard address, the same as binding to all local interfaces.
    		addressToBind = new InetSocketAddress(port);
    	}
    	
    	// TunnelServerSocket.bind only registers with the tunnel server engine. No
    	// operating-system port is bound for it.
    	TunnelServerSocket serverSocket = new TunnelServerSocket();
    	serverSocket.bind(addressToBind);
    	return serverSocket;
    }
    
    /**
     * Create a new TunnelSocket connected to the specific host/port through
     * the Tunnel/HTTP path.
     * @param host Hostname/IP address for the Tunnel server
     * @param port Tunnel server port
     * @param tunnelPort Target server port for tunnel connection
     * @return TunnelSocket the TunnelSocket created and connected
     * @throws IOException if TunnelSocket can't be created
     */
    public static Socket openAndConnectSocket(String host, int port, int tunnelPort) throws IOException {
    	// A null proxy host and port 0 mean no proxy.
    	return openAndConnectSocket(host, port, tunnelPort, null, 0);
    }
    
    /**
     * Create a new TunnelSocket connected to the specific host/port through
     * the Tunnel/HTTP path.
     * @param host Hostname/IP address for the Tunnel server
     * @param port Tunnel server port
     * @param tunnelPort Target server port for tunnel connection
     * @param proxyHost Name of the proxy host to be used or null if none
     * @param proxyPort Port of the proxy host to be used or 0 if none
     * @return TunnelSocket the TunnelSocket created and connected
     * @throws IOException if TunnelSocket can't be created
     */
    public static Socket openAndConnectSocket(String host, int port, int tunnelPort, String proxyHost, int proxyPort) throws IOException {
    	// Every client socket carries the one CLIENTID of this JVM plus a fresh socket id from
    	// TunnelSocket.
    	TunnelSocket tunnelSocket = new TunnelSocket(CLIENTID, TunnelSocket.getNewSocketId());
    	if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, "opening and connecting TunnelSocket [" + tunnelSocket + "] to [" + host + ":" + port + "]...");
    	
    	TunnelConnectionInfo connectionInfo = new TunnelConnectionInfo(tunnelPort, proxyHost, proxyPort);
    	// createUnresolved keeps the host name as given, so no name lookup happens at this point.
    	tunnelSocket.connect(InetSocketAddress.createUnresolved(host, port), connectionInfo);
		return tunnelSocket;
    }
    
    /**
     * try to set the tunnel server listen port (require the server to be already started)
     * @param port the new listen port
     * @throws IOException if setting the listen port fails
     */
    public static void setTunnelListenPort(int port) throws IOException {
    	// Goes straight to the server engine. RUNTIME_SERVER_PORT_CHANGE_ALLOWED is not checked
    	// here.
    	tunnelServerEngine.setTunnelListenPort(port);
    }
}
