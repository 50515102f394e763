/*
 * Carries a DC-RUM appliance configuration from client to server and a connection status result
 * back. The request travels as a stateful object. writeRequest emits it, and readRequest fills a
 * newly created configuration from the same stream, so the emitter and resolver sides must agree
 * on its layout. The response uses the dedicated connection status emit and resolve pair instead
 * of the stateful object path.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.global.DCRumApplianceConf;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class TestDcRumApplianceConnectionStatusRequestProtocol implements ClientServerRequestProtocol<DCRumApplianceConf, ConnectionStatusResponse>{
	
	@Override
	public void writeRequest(DCRumApplianceConf req, DataOutputInterface doi, ClientServerEmitterInterface csei,
			ProgressInfoInterface cancellationProgressInfo) throws IOException {
		// The configuration goes through the generic stateful object path, so readRequest must use
		// the matching resolveStatefulObject call to read it back.
		csei.emitStatefulObject(doi, req);
	}

	@Override
	public DCRumApplianceConf readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// The resolver fills an existing instance instead of returning one. An empty configuration
		// is therefore created first and then populated in place.
		DCRumApplianceConf retVal = new DCRumApplianceConf();
		csri.resolveStatefulObject(dii, retVal);
		return retVal;
	}

	@Override
	public void writeResponse(ConnectionStatusResponse resp, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context)
			throws IOException {
		csei.emitConnectionStatusResponse(doi, resp);
	}

	@Override
	public ConnectionStatusResponse readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		return csri.resolveConnectionStatusResponse(dii);
	}

	@Override
	public int getRequestCode() {
		// Fixed code for this protocol. Both ends must return the same value, or requests will not
		// be paired with this protocol.
		return 1650;
	}
	
}
