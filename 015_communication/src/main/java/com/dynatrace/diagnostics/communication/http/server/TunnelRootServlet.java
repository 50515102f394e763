/*
 * Catch-all servlet for the root alias. Any request whose path yields a client UUID is answered
 * with 404 and no body; for other requests the base class writes nothing.
 */
package com.dynatrace.diagnostics.communication.http.server;

import com.dynatrace.diagnostics.communication.http.TunnelJettyAccess;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class TunnelRootServlet extends TunnelHttpServlet {

	/**
	 * This Servlet covers all requests within the root directory
	 *
	 */
	public TunnelRootServlet() {
		super(TunnelJettyAccess.getInstance().getTunnelServerEngine());
	}

	public TunnelRootServlet(final TunnelServerEngine tunnelEngine) {
		super(tunnelEngine);
	}

	@Override
	protected void doPost(final HttpServletRequest req, final HttpServletResponse resp, final UUID clientId,
			final Map<String, Collection<byte[]>> parameters) throws IOException {

		sendBadRequest(resp, 404);
	}

	@Override
	public String getHttpAlias() {
		// Because this alias has length 1, resolveClientId drops the first two characters of the
		// URI before it parses the UUID.
		return "/";
	}

}
