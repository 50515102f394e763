/*
 * Handles close requests on the "/tunnel/close/<client uuid>" path. The socket UUID comes from the
 * close parameter, and the engine is asked to close that socket without notifying the remote side.
 * The socket UUID is then sent back as a plain-text response body.
 */
package com.dynatrace.diagnostics.communication.http.server;

import com.dynatrace.diagnostics.communication.http.Tunnel;
import com.dynatrace.diagnostics.communication.http.TunnelJettyAccess;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class TunnelSocketCloseServlet extends TunnelHttpServlet {

	private static final Logger logger = Logger.getLogger(TunnelSocketCloseServlet.class.getName());

	public TunnelSocketCloseServlet() {
		super(TunnelJettyAccess.getInstance().getTunnelServerEngine());
	}

	public TunnelSocketCloseServlet(final TunnelServerEngine tunnelEngine) {
		super(tunnelEngine);
	}

	@Override
	protected void doPost(final HttpServletRequest req, final HttpServletResponse resp, final UUID clientId,
			final Map<String, Collection<byte[]>> parameters) throws IOException {

		final String firstParameter = getFirstParameter("close", parameters);
		// If the close parameter is missing or malformed, fromString throws. The base servlet then
		// closes all of this client's sockets and rethrows.
		final UUID socketId = UUID.fromString(firstParameter);

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "received CLOSE request for socket[" + socketId + "]");

		getTunnelEngine().notifySocketClosed(clientId, socketId);

		final byte[] socketIdBytes = socketId.toString().getBytes(Tunnel.CHARSET);
		resp.addHeader("Content-Type", "text/plain; charset=UTF-8");
		// The echo is sent even when the engine had no such socket, so the reply only confirms
		// that the request was processed.
		resp.addHeader("Content-Length", String.valueOf(socketIdBytes.length));
		resp.setStatus(200);
		final OutputStream outputStream = resp.getOutputStream();
		outputStream.write(socketIdBytes);
		outputStream.close();
		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "finished CLOSE request for socket[" + socketId + "]");

	}

	@Override
	public String getHttpAlias() {
		return "/tunnel/close";
	}

}
