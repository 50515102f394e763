/*
 * Handles a tunnel client's POST on /tunnel/data. Posted chunks, keyed by socket id, are written
 * into the matching open sockets. Then the pending outbound bytes of the client's closed and open
 * sockets are drained into a line-based text reply. The reply is built in memory, gzipped when
 * allowed and large enough, and sent with an exact Content-Length. A client id the engine doesn't
 * know gets 404.
 */
package com.dynatrace.diagnostics.communication.http.server;

import com.dynatrace.diagnostics.communication.http.Tunnel;
import com.dynatrace.diagnostics.communication.http.TunnelJettyAccess;
import com.dynatrace.diagnostics.communication.http.TunnelRequestType;
import com.dynatrace.diagnostics.communication.http.TunnelSocket;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Data Servlet, used to exchange data for a connection according to the
 * HTTP-Tunnel communication.
 */
public class TunnelSocketDataServlet extends TunnelHttpServlet {

	/**
	 * Minimum estimated payload in bytes before the reply is gzipped; e.g. 600 pending bytes on
	 * one socket plus 500 on another sum to 1100, which reaches 1024, so that reply is compressed.
	 */
	private final int compressionThreshold = 1024;
	private static final Logger logger = Logger.getLogger(TunnelSocketDataServlet.class.getName());
	
	public TunnelSocketDataServlet() {
		super(TunnelJettyAccess.getInstance().getTunnelServerEngine());
	}
	
	public TunnelSocketDataServlet(TunnelServerEngine tunnelEngine) {
		super(tunnelEngine);
	}

	@Override
	public String getHttpAlias() {
		return "/tunnel/data";
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp,
			UUID clientId, Map<String, Collection<byte[]>> parameters) throws IOException {
		// A null map means the engine has no sockets registered for this client id, which is
		// answered with 404 and no body processing.
		Map<UUID, TunnelSocket> clientSockets = getTunnelEngine().getClientSockets(clientId);
		if (clientSockets == null) {
			sendBadRequest(resp, HttpServletResponse.SC_NOT_FOUND);
		}
		else {
			// process the request
			readRequest(clientSockets, parameters);
			
			// write the response
			Collection<TunnelSocket> closedSockets = getTunnelEngine().getClosedSocketsAndReset(clientId);			
			// The body is buffered so that its final length, after any compression, is known
			// before the headers are set.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			PrintWriter w;
			boolean doCompression = Tunnel.GZIP_COMPRESSION_ALLOWED && 
					getTunnelEngine().supportsCompression(clientId);
			// Gzip needs both the global switch and per-client support, and the estimate only
			// counts raw pending bytes, so encoding and record lines are not included.
			if (doCompression && getApproximatedResponseLength(clientSockets, closedSockets) >= compressionThreshold) {
				w = new PrintWriter(new BufferedOutputStream(new GZIPOutputStream(baos)));
				resp.addHeader("Content-Encoding", "gzip");
			}
			else {
				w = new PrintWriter(new BufferedOutputStream(baos));
			}
			
			writeResponse(clientSockets, closedSockets, w);
			
			// Closing, not just flushing, makes GZIPOutputStream write its trailer, so the buffer
			// holds the complete body before its length is taken.
			w.flush();
			w.close();
			
			byte[] response = baos.toByteArray();		

			resp.addHeader("Content-Type", "text/plain; charset=UTF-8");
			resp.addHeader("Content-Length", String.valueOf(response.length));
			resp.setStatus(HttpServletResponse.SC_OK);
			
			OutputStream sos = resp.getOutputStream();
			sos.write(response);
			sos.flush();
			sos.close();
		}
	}
	
	/**
	 * Sums available() over the outbound streams of closed and open sockets and skips null
	 * streams; available() only reports what can be read without blocking, so the sum is an
	 * estimate.
	 */
	private int getApproximatedResponseLength(Map<UUID, TunnelSocket> clientSockets, 
			Iterable<TunnelSocket> closedSockets) throws IOException {
		int overallSize = 0;
		if (closedSockets != null) {
			for (TunnelSocket s : closedSockets) {
				InputStream is = s.getOutputInputStream();
				if (is != null) {
					overallSize += is.available();
				}
			}
		}
		if (clientSockets != null) {
			for (TunnelSocket s : clientSockets.values()) {
				InputStream is = s.getOutputInputStream();
				if (is != null) {
					overallSize += is.available();
				}
			}
		}
		return overallSize;
	}

	/**
	 * Writes records of socket id line, type line and, for Data, a line of the bytes decoded with
	 * Tunnel.ENCODING. Closed sockets come first and are not held to the byte limit: each sends
	 * its remaining data, if any, then a two-line Closed record. Returns the counted bytes.
	 */
	private int writeResponse(Map<UUID, TunnelSocket> clientSockets, Iterable<TunnelSocket> closedSockets, PrintWriter w) 
			throws IOException {
		int bytesToSend = 0;
		
		if (closedSockets != null) {
			for (TunnelSocket s : closedSockets) {
				InputStream is = s.getOutputInputStream();
				// Reads only what is available now, so draining does not wait for further socket
				// output.
				byte[] b = new byte[Math.min(is.available(), Integer.MAX_VALUE)];				
				int availableBytes = is.read(b);
				if (availableBytes > 0) {
					bytesToSend += b.length;

					w.println(s.getId());
					w.println(TunnelRequestType.Data.toString());
					w.println(encode(b));

					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "sending REMAINING DATA response for socket[" + s + "]: " + encode(b));
					}
				}
				w.println(s.getId().toString());
				w.println(TunnelRequestType.Closed.toString());
				
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "sending CLOSE response for socket[" + s + "]");
				}
			}
		}

		ArrayList<TunnelSocket> socks = new ArrayList<TunnelSocket>(clientSockets.values());
		// Open sockets are ordered by TunnelSocket.priorize before draining, so when the byte
		// limit ends the loop early, the sockets sorted first are the ones served.
		TunnelSocket.priorize(socks);
		for (TunnelSocket s : socks) {
			// The limit is checked before each socket, so the last socket drained can push the
			// total past it; sockets not reached keep their data for a later poll.
			if (bytesToSend >= Tunnel.MAX_NR_OF_BYTES_IN_HTTP_REQUEST) {
				break;
			}
			
			InputStream is = s.getOutputInputStream();
			byte[] b = new byte[Math.min(is.available(), Integer.MAX_VALUE)];				
			int availableBytes = is.read(b);
			if (availableBytes > 0) {
				bytesToSend += b.length;								

				w.println(s.getId());
				w.println(TunnelRequestType.Data.toString());
				w.println(encode(b));

				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "sending DATA response for socket[" + s + "]: " + encode(b));
				}
			}
		}
		return bytesToSend;
	}
	
	/**
	 * Each parameter name must be a socket id in UUID form; any other name makes UUID.fromString
	 * throw IllegalArgumentException. Chunks for unknown or closed sockets, or for sockets without
	 * a stream, are dropped. Returns the bytes forwarded.
	 */
	private int readRequest(Map<UUID, TunnelSocket> clientSockets, Map<String, Collection<byte[]>> parameters) 
			throws IOException {
		int bytesRead = 0;
		for (Map.Entry<String, Collection<byte[]>> entry : parameters.entrySet()) {
			String key = entry.getKey();
			UUID socketId = UUID.fromString(key);
			TunnelSocket s = clientSockets.get(socketId);
			if (s != null) {
				if (!s.isClosed()) {
					OutputStream stream = s.getInputOutputStream();
					if (stream != null) {
						// forward the posted data to the socket
						Collection<byte[]> messages = entry.getValue();
						for (byte[] message : messages) {
							if (logger.isLoggable(Level.FINER)) {
								logger.log(Level.FINER, "received DATA request for socket[" + s + "]: " + encode(message));
							}						

							bytesRead += message.length;
							stream.write(message);
						}
						// One flush per socket, after all its chunks are written in the order the
						// collection yields them.
						stream.flush();
					}
				}
			}
		}
		return bytesRead;
	}
	
	/**
	 * Turns bytes into text for the reply body and for logging, falling back to the platform
	 * default charset if Tunnel.ENCODING is not supported.
	 */
	private String encode(byte[] data) {
		try {
			return new String(data, Tunnel.ENCODING);
		}
		catch (UnsupportedEncodingException e) {
			// may not happen
			return new String(data);
		}
	}
}
