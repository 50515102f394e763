package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.GetAvailableDashboardConfigurationsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.PortletRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetJobcenterNameRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.PortletRequestInfo;

import java.io.IOException;
import java.util.List;

/**
 * The client's requests on a connection, each sent as the request code and request of its
 * {@link ClientServerRequestProtocol}.
 */
public interface ClientServerProtocol extends BaseClientServerProtocol {

	default List<DashboardConfig> doGetAvailableDashboardConfigurationsRequest(DataOutput output, DataInput input,
			ClientServerResolverInterface resolver) throws IOException {
		return doRequest(new GetAvailableDashboardConfigurationsRequestProtocol(), null, output, input, null, resolver, null);
	}

	/**
	 * Writes the request code and the portlet request; the caller flushes and reads the response
	 * with {@link #readPortletResponseId} and {@link #readPortletResponse}.
	 */
	default void writePortletRequest(DataOutput output, ClientServerEmitterInterface emitter, PortletTypeInterface portletType,
			PortletRequestInterface request) throws IOException {
		writeRequest(new PortletRequestProtocol(portletType, null), new PortletRequestInfo(null, portletType, request, null), output, emitter, null);
	}

	/** @return the response id, -2 when the server has no response */
	default int readPortletResponseId(DataInput input) throws IOException {
		return input.readInt();
	}

	/** Fills the response with what follows its response id. */
	default void readPortletResponse(DataInput input, ClientServerResolverInterface resolver, PortletResponseInterface response) throws IOException {
		PortletRequestProtocol.readResponseAfterId(input, resolver, response);
	}

	/** @return the name of the server's job center */
	default String getJobCenterName(DataOutput output, DataInput input, ClientServerResolverInterface resolver) throws IOException {
		return doRequest(new GetJobcenterNameRequestProtocol(), null, output, input, null, resolver, null);
	}

	/**
	 * The protocol of the requests to the server's job center: they go on the session's job center
	 * service, as request code and request, like the client's requests.
	 */
	default ClientServerProtocol getJobCenterProtocol() {
		return this;
	}

	/** Sends a request of the job center and reads its response. */
	default <REQ, RES> RES doJobCenterRequest(ClientServerRequestProtocol<REQ, RES> protocol, REQ request, DataOutput output, DataInput input,
			ClientServerEmitterInterface emitter, ClientServerResolverInterface resolver) throws IOException {
		return doRequest(protocol, request, output, input, emitter, resolver, null);
	}

	/** Writes the request code and the request of the protocol; the caller flushes. */
	static <REQ> void writeRequest(ClientServerRequestProtocol<REQ, ?> protocol, REQ request, DataOutput output,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		output.writeInt(protocol.getRequestCode());
		protocol.writeRequest(request, output, emitter, progressInfo);
	}

	/** Sends the request code and the request of the protocol, then reads its response. */
	static <REQ, RES> RES doRequest(ClientServerRequestProtocol<REQ, RES> protocol, REQ request, DataOutput output, DataInput input,
			ClientServerEmitterInterface emitter, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		writeRequest(protocol, request, output, emitter, progressInfo);
		output.flush();
		return protocol.readResponse(input, resolver, progressInfo);
	}
}
