/*
 * Sends a dashboard portlet request to the server and reads the answer into a response object
 * supplied by the caller. The serializers come from the "cachedSerializers" attribute of the
 * connection in use: the emitter writes the request and the resolver reads the response. The
 * request is wrapped in an anonymous ProgressRequest, and its writeRequest and readResponse are
 * driven by ProgressRequest.execute, which runs either on the session's Client service or on the
 * given connection.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

import java.io.IOException;

public class DashboardDataAccessImpl {

	private static AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> getCachedSerializers(
			Connection connection) {
		// The attribute must be a CachedSerializersWrapper. Any other type fails the cast below
		// with a ClassCastException.
		Object obj = connection.getAttributes().get("cachedSerializers");

		// A connection without the attribute cannot be serialized for, so this fails at once
		// instead of with a null pointer later.
		if (obj == null) {
			throw new IllegalArgumentException("Connection " + connection
					+ " doesn't contain cachedSerializers within connection attributes");
		}
		return ((CachedSerializersWrapper) obj).cachedSerializers;
	}

	private static ClientServerResolverInterface getResolver(Connection connection) {
		return getCachedSerializers(connection).getResolver();
	}

	private static ClientServerEmitterInterface getEmitter(Connection connection) {
		return getCachedSerializers(connection).getEmitter();
	}

	/**
	 * sends a portlet request to the server using the given session or connection
	 */
	public PortletResponseInterface handlePortletRequest(Session session, Connection connection,
			final ClientServerProtocol protocol, ExceptionHandlerInterface exceptionHandler,
			ProgressInfoInterface progressInfo, final PortletTypeInterface portletType,
			final PortletRequestInterface portletRequest, final PortletResponseInterface portletResponse) {
		// The default value is null, so a cancel, an error or a missing session or protocol all
		// give the caller null.
		ProgressRequest<PortletResponseInterface> progressRequest = new ProgressRequest<PortletResponseInterface>(
				null, exceptionHandler, progressInfo) {

			public PortletResponseInterface readResponse(Connection conn) throws IOException {
				// The response id is read first, before any payload.
				int responseId = protocol.readPortletResponseId(conn.getDataInput());

				// -2 signals that no response is available
				if (responseId == -2) {
					// With no response available, nothing more is read from the stream.
					return null;
				}

				// The id must match the one already set on portletResponse. For example, expecting
				// 7 and receiving 9 fails with an IOException before the payload is read.
				if (portletResponse.getResponseId() != responseId) {
					throw new IOException("Unexpected response id received by portlet request: " + responseId);
				}
				// Fills portletResponse in place, so the object returned is the caller's own
				// instance.
				protocol.readPortletResponse(conn.getDataInput(),
						getResolver(conn), portletResponse);
				return portletResponse;
			}

			public void writeRequest(Connection conn) throws IOException {
				protocol.writePortletRequest(conn.getDataOutput(),
						getEmitter(conn), portletType, portletRequest);
			}
		};	
		return progressRequest.execute(session, connection, protocol);
	}

}
