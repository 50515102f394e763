/*
 * Handles a tunnel client's request to open a socket. The socket id and target port are read from
 * the form parameters, and the engine is asked to register the socket. The reply body is this
 * server's id, with status 201 if the engine accepted the socket and 403 if not.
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

/**
 * Open Servlet, handles requests to open a tunnelled socket.
 */
public class TunnelSocketOpenServlet extends TunnelHttpServlet {
	private static final Logger logger = Logger.getLogger(TunnelSocketOpenServlet.class.getName());
	
	public TunnelSocketOpenServlet() {
		super(TunnelJettyAccess.getInstance().getTunnelServerEngine());
	}
	
	public TunnelSocketOpenServlet(TunnelServerEngine tunnelEngine) {
		super(tunnelEngine);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp,
			UUID clientId, Map<String, Collection<byte[]>> parameters) throws IOException {

		// Only the first value of "open" and of "connectPort" is used; a value that is not a UUID
		// or not an integer throws here, before any reply is written.
		UUID socketId = UUID.fromString(getFirstParameter("open", parameters));
		int connectPort = Integer.valueOf(getFirstParameter("connectPort", parameters));
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "received OPEN request for socket[" + socketId + "]");
		}
		
		// Whether this request accepts gzip is passed on with the registration; the
		// supportsCompression check below runs after it and, when true, tells the client through
		// Accept-Encoding that gzip may be sent.
		boolean opened = getTunnelEngine().notifySocketOpened(clientId, socketId,
				connectPort, acceptsCompression(req));

		if (getTunnelEngine().supportsCompression(clientId)) {
			resp.addHeader("Accept-Encoding", "gzip");
		}
		
		// Content-Length is taken from the encoded bytes rather than the string, so it matches
		// what is written below.
		byte[] serverId = Tunnel.SERVERID.toString().getBytes(Tunnel.CHARSET);
		
		resp.addHeader("Content-Type", "text/plain; charset=UTF-8");
		resp.addHeader("Content-Length", String.valueOf(serverId.length));
		resp.setStatus(opened ? HttpServletResponse.SC_CREATED : HttpServletResponse.SC_FORBIDDEN);
		
		OutputStream sos = resp.getOutputStream();
		sos.write(serverId);
		sos.flush();
		sos.close();
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "finished OPEN request for socket[" + socketId + "]");
		}
	}

	@Override
	public String getHttpAlias() {
		return "/tunnel/open";
	}

}
