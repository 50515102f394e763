/*
 * Base servlet for the tunnel endpoints. Each GET or POST is mapped to a client UUID taken from
 * the URI path after the servlet's alias. Parameters from the query string and from the first body
 * line are then merged into one map of names to byte-array values and passed to the subclass's
 * doPost. If the path does not parse as a UUID, the subclass is not called. An IOException,
 * RuntimeException or Error raised while handling first closes every tunnel socket that the engine
 * holds for that client, and is then rethrown.
 */
package com.dynatrace.diagnostics.communication.http.server;

import com.dynatrace.diagnostics.communication.http.Tunnel;
import com.dynatrace.diagnostics.communication.http.TunnelJettyAccess;
import com.dynatrace.diagnostics.communication.http.TunnelSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class TunnelHttpServlet extends HttpServlet {

	private static final long serialVersionUID = -4382547554523216864L;

	private static final Logger log = Logger.getLogger(TunnelHttpServlet.class.getName());

	private final TunnelServerEngine tunnelEngine;

	/**
	 * The engine comes from the TunnelJettyAccess singleton, which TunnelHttpServer.start fills in
	 * before it starts the service.
	 */
	public TunnelHttpServlet() throws ServletException {
		init();
		tunnelEngine = TunnelJettyAccess.getInstance().getTunnelServerEngine();
	}

	public TunnelHttpServlet(final TunnelServerEngine tunnelEngine) {
		this.tunnelEngine = tunnelEngine;
	}

	public abstract String getHttpAlias();

	protected abstract void doPost(HttpServletRequest req, HttpServletResponse resp, UUID clientId,
			Map<String, Collection<byte[]>> parameters) throws IOException;

	TunnelServerEngine getTunnelEngine() {
		return tunnelEngine;
	}

	@Override
	public void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		// This is declared outside the try so the catch blocks know the client. It stays null if
		// resolution fails, and closeSocketsOnError then does nothing.
		UUID clientId = null;
		try {
			clientId = resolveClientId(req);
			if (clientId != null) {
				final Map<String, Collection<byte[]>> parameters = parseParameters(req);
				doPost(req, resp, clientId, parameters);
			}
		} catch (IOException ioe) {
			closeSocketsOnError(clientId, ioe);
			throw ioe;
		} catch (RuntimeException e) {
			closeSocketsOnError(clientId, e);
			throw e;
		} catch (Error e) {
			closeSocketsOnError(clientId, e);
			throw e;
		}
	}

	@Override
	public void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		// GET is handled exactly like POST, so parameters may come from the query string, the
		// body, or both.
		doPost(req, resp);
	}

	private void closeSocketsOnError(final UUID clientId, final Throwable t) {
		if (clientId == null)
			return;

		if (log.isLoggable(Level.FINE))
			log.log(Level.FINE, "Removing all TunnelSockets for client " + clientId, t);
		final Map<UUID, TunnelSocket> clientSockets = tunnelEngine.getClientSockets(clientId);
		if (clientSockets == null)
			return;
		final ArrayList<TunnelSocket> socks = new ArrayList<TunnelSocket>(clientSockets.values());
		for (final TunnelSocket tunnelSocket : socks) {
			// Close failures are swallowed so that one failing socket does not stop the rest from
			// closing, and does not replace the exception the caller rethrows.
			try {
				tunnelSocket.close(false);
			} catch (final IOException e) {
			}
		}
	}

	UUID resolveClientId(final HttpServletRequest req) {
		try {
			// Drops the alias plus one separator character. For example, with alias
			// "/tunnel/close", the URI "/tunnel/close/<uuid>" yields the uuid. Any failure,
			// including a URI shorter than that, returns null.
			return UUID.fromString(req.getRequestURI().substring(getHttpAlias().length() + 1));
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Content type is set first, then the status. Only when a message is given are its length and
	 * its Tunnel.CHARSET bytes written. The stream is closed in both cases.
	 */
	final void sendBadRequest(final HttpServletResponse resp, final int responseCode, final String message) throws IOException {
		resp.addHeader("Content-Type", "text/plain; charset=UTF-8");
		final OutputStream outputStream = resp.getOutputStream();
		if (message == null) {
			resp.setStatus(responseCode);

		} else {
			resp.setStatus(responseCode);
			final byte[] messageBytes = message.getBytes(Tunnel.CHARSET);
			resp.setContentLength(messageBytes.length);
			outputStream.write(messageBytes);
		}
		outputStream.close();
	}

	final void sendBadRequest(final HttpServletResponse resp, final int responseCode) throws IOException {
		sendBadRequest(resp, responseCode, null);
	}

	protected final void sendBadRequest(final HttpServletResponse resp, final String message) throws IOException {
		sendBadRequest(resp, 400, message);
	}

	protected final void sendBadRequest(final HttpServletResponse resp) throws IOException {
		sendBadRequest(resp, 400, null);
	}

	String getFirstParameter(final String name, final Map<String, Collection<byte[]>> parameters) {

		final Collection<byte[]> strings = parameters.get(name);
		if (strings == null || strings.isEmpty())
			return null;

		// Only the first value of a repeated name is returned, decoded with Tunnel.CHARSET. A
		// missing name or an empty list gives null.
		return new String(strings.iterator().next(), Tunnel.CHARSET);

	}

	boolean acceptsCompression(final HttpServletRequest request) {
		if (!Tunnel.GZIP_COMPRESSION_ALLOWED)
			return false;

		final String encoding = request.getHeader("Accept-Encoding");
		// This is a substring test, so "deflate, gzip" counts. When the Tunnel flag is off, the
		// result is false whatever the header says.
		return (encoding != null && encoding.contains("gzip"));
	}

	boolean isGZIPCompressed(final HttpServletRequest request) {
		final String encoding = request.getHeader("Content-Encoding");
		return (encoding != null && encoding.contains("gzip"));
	}

	private Map<String, Collection<byte[]>> parseParameters(final HttpServletRequest req) throws IOException {

		final Map<String, Collection<byte[]>> parameters = new HashMap<String, Collection<byte[]>>();

		// Query-string values are added before body values, so for a name found in both,
		// getFirstParameter returns the query-string one.
		parseGetParameters(req, parameters);
		parsePostParameters(req, parameters);

		return parameters;

	}

	private void parseGetParameters(final HttpServletRequest req, final Map<String, Collection<byte[]>> parameters)
			throws UnsupportedEncodingException {

		final String query = req.getQueryString();
		parseQuery(query, parameters);
	}

	private void parsePostParameters(final HttpServletRequest req, final Map<String, Collection<byte[]>> parameters)
			throws IOException {

		InputStreamReader in;
		// The body is gunzipped only when Tunnel allows compression and Content-Encoding names
		// gzip. Otherwise it is read as plain Tunnel.CHARSET text.
		if (Tunnel.GZIP_COMPRESSION_ALLOWED && isGZIPCompressed(req)) {
			in = new InputStreamReader(new GZIPInputStream(req.getInputStream()), Tunnel.CHARSET);
		} else {
			in = new InputStreamReader(req.getInputStream(), Tunnel.CHARSET);
		}

		final BufferedReader bufferedReader = new BufferedReader(in);
		try {
			// Only the first body line is parsed. An empty body gives null and adds nothing.
			String query = bufferedReader.readLine();
			parseQuery(query, parameters);

		} finally {
			bufferedReader.close();
			in.close();
		}
	}

	private void parseQuery(final String query, final Map<String, Collection<byte[]>> parameters)
			throws UnsupportedEncodingException {

		if (query == null)
			return;

		// Example: "close=a%2Db&x" maps close to the bytes of "a-b" and x to the bytes of "".
		// Repeated names append to one list in arrival order. In "k=v=w" only "v" is kept, because
		// tokens after the second are not read.
		final StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			final String keyValue = st.nextToken();
			final StringTokenizer st2 = new StringTokenizer(keyValue, "=");

			String key = null;
			if (st2.hasMoreTokens()) {
				key = st2.nextToken();
				key = URLDecoder.decode(key, Tunnel.ENCODING);
			}

			String value = "";
			if (st2.hasMoreTokens()) {
				value = st2.nextToken();
				value = URLDecoder.decode(value, Tunnel.ENCODING);
			}

			Collection<byte[]> values = parameters.get(key);
			if (values == null) {
				values = new ArrayList<byte[]>(3);

				parameters.put(key, values);
			}
			values.add(value.getBytes(Tunnel.CHARSET));

		}
	}

}
