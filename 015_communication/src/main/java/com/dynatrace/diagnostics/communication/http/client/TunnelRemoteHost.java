/*
 * Carries the sockets of one tunnel server over HTTP. The static open registers each socket and
 * negotiates gzip, then addSocket and connect hand the socket to one daemon poller. Each poll
 * round is one DATA request that uploads buffered socket output and downloads data and close
 * notices. The socket map and pending closes are guarded by the map's monitor and poller by this
 * object's lock, taken in the order this, then sockets. A socket must be added before connect,
 * since the poller ends as soon as it finds nothing to serve.
 */
package com.dynatrace.diagnostics.communication.http.client;

import com.dynatrace.diagnostics.communication.http.ContentTypes;
import com.dynatrace.diagnostics.communication.http.HttpContexts;
import com.dynatrace.diagnostics.communication.http.HttpDelay;
import com.dynatrace.diagnostics.communication.http.Parameters;
import com.dynatrace.diagnostics.communication.http.Tunnel;
import com.dynatrace.diagnostics.communication.http.TunnelRequestType;
import com.dynatrace.diagnostics.communication.http.TunnelSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * The client side of the tunnel to one tunnel server. Its sockets' data travels in HTTP POST
 * requests: OPEN registers a socket with a server socket on the far side, a polling thread sends
 * the bytes written to the sockets in DATA requests and writes the bytes of the responses into
 * the sockets, and CLOSE tells the server that a socket was closed.
 */
class TunnelRemoteHost {

	private static final Logger logger = Logger.getLogger(TunnelRemoteHost.class.getName());

	private final TunnelHostInfo hostInfo;
	private final TunnelConnectionInfo connectionInfo;
	private final HttpClient httpClient;
	/**
	 * Keyed by local socket id; its monitor also guards pendingCloses.
	 */
	private final Map<UUID, TunnelSocket> sockets = new HashMap<UUID, TunnelSocket>();
	/** sockets closed on this side whose last data and CLOSE request the poller still sends */
	private final List<PendingClose> pendingCloses = new ArrayList<PendingClose>();
	private final HttpDelay delay = new HttpDelay();
	/**
	 * Guarded by this; it is null when no poll thread runs, which lets connect start one.
	 */
	private Thread poller;
	/**
	 * Volatile so that a shutdown on another thread stops the loop at its next check; poller then
	 * stays set, so connect does not restart polling.
	 */
	private volatile boolean running = true;

	TunnelRemoteHost(TunnelHostInfo hostInfo, TunnelConnectionInfo connectionInfo) {
		this.hostInfo = hostInfo;
		this.connectionInfo = connectionInfo;
		this.httpClient = createHttpClient(connectionInfo);
	}

	/**
	 * Sends the OPEN request of the connector's socket. The server answers with its id, which
	 * becomes the socket's remote endpoint id, and tells whether it takes compressed data.
	 * 
	 * @throws ConnectException if no server socket listens on the tunnel port
	 */
	static void open(TunnelSocketConnector socketConnector, int socketTimeout) throws IOException {
		TunnelSocket tunnelSocket = socketConnector.getTunnelSocket();
		TunnelConnectionInfo connectionInfo = socketConnector.getConnectionInfo();
		HttpClient client = createHttpClient(connectionInfo);
		PostMethod post = createPost(url(tunnelSocket.getRemoteHostInfo(), HttpContexts.OPEN), socketTimeout);
		if (Tunnel.GZIP_COMPRESSION_ALLOWED) {
			post.addRequestHeader("Accept-Encoding", ContentTypes.GZIP_COMPRESSED);
		}
		post.setRequestBody(new NameValuePair[] {
				new NameValuePair(Parameters.OPEN, tunnelSocket.getId().toString()),
				new NameValuePair(Parameters.CONNECTPORT, String.valueOf(connectionInfo.getTunnelPort())) });
		try {
			int status = client.executeMethod(post);
			// The body is read before the status is checked; on 201 it must be exactly a UUID
			// after trimming, or UUID.fromString throws IllegalArgumentException.
			String body = new String(post.getResponseBody(), Tunnel.CHARSET).trim();
			if (status != HttpStatus.SC_CREATED) {
				throw new ConnectException("tunnel server " + tunnelSocket.getRemoteHostInfo() + " refused socket for port "
						+ connectionInfo.getTunnelPort() + " (HTTP " + status + ")");
			}
			tunnelSocket.setRemoteEndpointId(UUID.fromString(body));
			Header acceptEncoding = post.getResponseHeader("Accept-Encoding");
			// Compression is on only if this side allows gzip and the server names gzip in its
			// Accept-Encoding response header.
			connectionInfo.setCompressed(Tunnel.GZIP_COMPRESSION_ALLOWED && acceptEncoding != null
					&& acceptEncoding.getValue().contains(ContentTypes.GZIP_COMPRESSED));
		} finally {
			post.releaseConnection();
			((MultiThreadedHttpConnectionManager) client.getHttpConnectionManager()).shutdown();
		}
	}

	void addSocket(TunnelSocket tunnelSocket) {
		synchronized (sockets) {
			sockets.put(tunnelSocket.getId(), tunnelSocket);
		}
	}

	/**
	 * Starts the polling thread unless it runs.
	 */
	synchronized void connect(int socketTimeout) {
		// poll clears poller under this same lock after finding no connections. A socket added
		// before this call is therefore either seen by the running poller or served by a thread
		// started here.
		if (poller == null) {
			poller = new Thread(new Runnable() {
				@Override
				public void run() {
					poll();
				}
			}, "TunnelClient-" + hostInfo);
			poller.setDaemon(true);
			poller.start();
		}
	}

	/**
	 * Removes the socket. With notifyRemoteSide, the data the socket has written and not yet
	 * sent is taken now, and the poller sends it and then the CLOSE request.
	 */
	void close(TunnelSocket tunnelSocket, int socketTimeout, boolean notifyRemoteSide) throws IOException {
		synchronized (sockets) {
			sockets.remove(tunnelSocket.getId());
			if (notifyRemoteSide) {
				InputStream pending = tunnelSocket.getOutputInputStream();
				// Takes only what available() reports at this moment; read may return fewer bytes
				// or -1, and Math.max turns -1 into an empty payload.
				byte[] b = new byte[pending.available()];
				int n = b.length > 0 ? pending.read(b, 0, b.length) : 0;
				// Queued instead of sent, so the caller does not wait on HTTP; the poller's next
				// round sends the data and then the CLOSE request.
				pendingCloses.add(new PendingClose(tunnelSocket, new String(b, 0, Math.max(n, 0), Tunnel.CHARSET), socketTimeout));
			}
		}
	}

	/**
	 * @return true while a socket is open or a close still has to be sent
	 */
	boolean hasConnections() {
		synchronized (sockets) {
			return !sockets.isEmpty() || !pendingCloses.isEmpty();
		}
	}

	/**
	 * Stops polling and closes all sockets, telling the server.
	 */
	void shutdown() throws IOException {
		running = false;
		List<TunnelSocket> toClose;
		synchronized (sockets) {
			toClose = new ArrayList<TunnelSocket>(sockets.values());
			sockets.clear();
		}
		IOException failure = null;
		for (TunnelSocket tunnelSocket : toClose) {
			try {
				// A failure on one socket does not stop the others. The last failure is rethrown
				// only after the connection manager is shut down.
				sendClose(tunnelSocket, tunnelSocket.getSoTimeout());
			} catch (IOException e) {
				failure = e;
			}
			try {
				tunnelSocket.close(false);
			} catch (IOException e) {
				failure = e;
			}
		}
		((MultiThreadedHttpConnectionManager) httpClient.getHttpConnectionManager()).shutdown();
		if (failure != null) {
			throw failure;
		}
	}

	private void poll() {
		while (running) {
			synchronized (this) {
				if (!hasConnections()) {
					poller = null;
					return;
				}
			}
			try {
				boolean dataMoved = exchangeData();
				// Tells the delay whether this round moved no data, then sleeps this thread before
				// the next request.
				delay.increase(!dataMoved);
				delay.delayCurrentThread();
			} catch (InterruptedException e) {
				synchronized (this) {
					poller = null;
				}
				return;
			} catch (IOException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "tunnel data exchange with " + hostInfo + " failed, closing its sockets", e);
				}
				// Any I/O failure, including a non-200 status or an unknown record type, closes
				// every socket locally and ends this thread.
				closeAllSockets();
				synchronized (this) {
					poller = null;
				}
				return;
			}
		}
	}

	/**
	 * One DATA request: sends what the sockets have written and delivers what the server sends.
	 * 
	 * @return true if any data went either way
	 */
	private boolean exchangeData() throws IOException {
		List<TunnelSocket> current;
		List<PendingClose> closes;
		// Snapshot and clearing happen in one locked step, so each queued close is handled by
		// exactly one round.
		synchronized (sockets) {
			current = new ArrayList<TunnelSocket>(sockets.values());
			closes = new ArrayList<PendingClose>(pendingCloses);
			pendingCloses.clear();
		}
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		int bytesToSend = 0;
		int socketTimeout = 0;
		// The data of closing sockets is added in full, ahead of live sockets, and counts toward
		// the request limit.
		for (PendingClose close : closes) {
			socketTimeout = close.socketTimeout;
			if (!close.data.isEmpty()) {
				bytesToSend += close.data.length();
				parameters.add(new NameValuePair(close.tunnelSocket.getId().toString(), close.data));
			}
		}
		for (TunnelSocket tunnelSocket : current) {
			InputStream pending = tunnelSocket.getOutputInputStream();
			int available = pending.available();
			// Live sockets share what is left of the limit in map order. For a limit of 1000 with
			// 300 bytes from closes, a socket with 900 bytes available sends 700 and keeps 200
			// buffered, and sockets after it send nothing this round.
			if (available > 0 && bytesToSend < Tunnel.MAX_NR_OF_BYTES_IN_HTTP_REQUEST) {
				byte[] b = new byte[Math.min(available, Tunnel.MAX_NR_OF_BYTES_IN_HTTP_REQUEST - bytesToSend)];
				int n = pending.read(b, 0, b.length);
				if (n > 0) {
					bytesToSend += n;
					parameters.add(new NameValuePair(tunnelSocket.getId().toString(), new String(b, 0, n, Tunnel.CHARSET)));
					tunnelSocket.setTsLastDataRequest(System.currentTimeMillis());
				}
			}
		}
		// The first live socket's timeout wins; with no live sockets and no closes it stays 0,
		// which the socket layer treats as no timeout.
		if (!current.isEmpty()) {
			socketTimeout = current.get(0).getSoTimeout();
		}
		// The request goes out even with no parameters, since it is also how server data is
		// fetched for sockets that wrote nothing.
		PostMethod post = createPost(url(hostInfo, HttpContexts.DATA), socketTimeout);
		NameValuePair[] pairs = parameters.toArray(new NameValuePair[parameters.size()]);
		GZIPCompressedRequestEntity compressed = new GZIPCompressedRequestEntity(pairs);
		// The gzip entity is used only when compression was negotiated at open and the entity
		// reports it is worthwhile; otherwise the pairs go as a plain form body.
		if (connectionInfo.isCompressed() && compressed.isCompressionUseful()) {
			post.addRequestHeader("Content-Encoding", ContentTypes.GZIP_COMPRESSED);
			post.setRequestEntity(compressed);
		} else {
			post.setRequestBody(pairs);
		}
		if (connectionInfo.isCompressed()) {
			post.addRequestHeader("Accept-Encoding", ContentTypes.GZIP_COMPRESSED);
		}
		try {
			int status = httpClient.executeMethod(post);
			// Returns normally rather than throwing, so a 404 does not end the poll loop by
			// itself.
			if (status == HttpStatus.SC_NOT_FOUND) {
				// the server knows none of this client's sockets
				closeAllSockets();
				return false;
			}
			if (status != HttpStatus.SC_OK) {
				throw new IOException("tunnel server " + hostInfo + " answered HTTP " + status + " to data request");
			}
			InputStream body = post.getResponseBodyAsStream();
			if (body == null) {
				return bytesToSend > 0;
			}
			Header encoding = post.getResponseHeader("Content-Encoding");
			if (encoding != null && encoding.getValue().contains(ContentTypes.GZIP_COMPRESSED)) {
				body = new GZIPInputStream(body);
			}
			return readResponse(body) || bytesToSend > 0;
		} finally {
			// CLOSE requests go out after the DATA request even when it failed, so a closed
			// socket's last data is sent, if at all, ahead of its CLOSE.
			post.releaseConnection();
			for (PendingClose close : closes) {
				sendClose(close.tunnelSocket, close.socketTimeout);
			}
		}
	}

	/**
	 * Reads records of socket id, request type and, for data, one line of payload.
	 */
	private boolean readResponse(InputStream body) throws IOException {
		boolean received = false;
		BufferedReader reader = new BufferedReader(new InputStreamReader(body, Tunnel.CHARSET));
		String id;
		while ((id = reader.readLine()) != null) {
			if (id.isEmpty()) {
				continue;
			}
			String type = reader.readLine();
			TunnelSocket tunnelSocket;
			synchronized (sockets) {
				tunnelSocket = sockets.get(UUID.fromString(id));
			}
			if (TunnelRequestType.Data.toString().equals(type)) {
				String payload = reader.readLine();
				// Payload for an unknown, removed or closed socket is still read and dropped,
				// which keeps the record stream aligned.
				if (payload != null && tunnelSocket != null && !tunnelSocket.isClosed()) {
					OutputStream out = tunnelSocket.getInputOutputStream();
					out.write(payload.getBytes(Tunnel.CHARSET));
					out.flush();
					received = true;
				}
			} else if (TunnelRequestType.Closed.toString().equals(type)) {
				if (tunnelSocket != null) {
					tunnelSocket.close(false);
				}
			} else {
				throw new IOException("unexpected tunnel response record type: " + type);
			}
		}
		return received;
	}

	private void sendClose(TunnelSocket tunnelSocket, int socketTimeout) throws IOException {
		PostMethod post = createPost(url(hostInfo, HttpContexts.CLOSE), socketTimeout);
		post.setRequestBody(new NameValuePair[] { new NameValuePair(Parameters.CLOSE, tunnelSocket.getId().toString()) });
		try {
			int status = httpClient.executeMethod(post);
			// A non-200 answer to CLOSE is only logged at FINE level; only a transport failure
			// from executeMethod reaches the caller.
			if (status != HttpStatus.SC_OK && logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "tunnel server " + hostInfo + " answered HTTP " + status + " to close of " + tunnelSocket);
			}
		} finally {
			post.releaseConnection();
		}
	}

	private void closeAllSockets() {
		List<TunnelSocket> toClose;
		// The map is only copied, not cleared; each socket is closed without notifying the server,
		// and an IOException is ignored so the rest still close.
		synchronized (sockets) {
			toClose = new ArrayList<TunnelSocket>(sockets.values());
		}
		for (TunnelSocket tunnelSocket : toClose) {
			try {
				tunnelSocket.close(false);
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	private static HttpClient createHttpClient(TunnelConnectionInfo connectionInfo) {
		// The multi-threaded manager lets the poller and shutdown use this one client from
		// different threads, and both open and shutdown cast to it.
		HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());
		if (connectionInfo.getProxyHost() != null) {
			client.getHostConfiguration().setProxy(connectionInfo.getProxyHost(), connectionInfo.getProxyPort());
		}
		return client;
	}

	private static PostMethod createPost(String url, int socketTimeout) {
		PostMethod post = new PostMethod(url);
		post.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new TunnelHttpMethodRetryHandler());
		post.getParams().setSoTimeout(socketTimeout);
		return post;
	}

	/**
	 * e.g. http://host:8023/tunnel/data/&lt;client id&gt;
	 */
	private static String url(TunnelHostInfo hostInfo, String context) {
		return "http://" + hostInfo.getHost() + ":" + hostInfo.getPort() + context + "/" + Tunnel.CLIENTID;
	}

	private static final class PendingClose {
		private final TunnelSocket tunnelSocket;
		private final String data;
		private final int socketTimeout;

		private PendingClose(TunnelSocket tunnelSocket, String data, int socketTimeout) {
			this.tunnelSocket = tunnelSocket;
			this.data = data;
			this.socketTimeout = socketTimeout;
		}
	}

	@Override
	public String toString() {
		return "TunnelRemoteHost-" + hostInfo + "-" + connectionInfo;
	}
}
