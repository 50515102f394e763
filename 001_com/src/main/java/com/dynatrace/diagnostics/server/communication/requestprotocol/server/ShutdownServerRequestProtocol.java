/*
 * Protocol with request code 112 whose request and response are each a single boolean. The request
 * value is taken as restart and sent unchanged. The response value is whatever boolean the server
 * side supplies. Each half is one plain writeBoolean paired with one readBoolean.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Protocol for shutting down the server
 * 
 *
 */
public class ShutdownServerRequestProtocol implements ClientServerRequestProtocol<Boolean, Boolean> {

	public void writeRequest(Boolean restart, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// The Boolean is unboxed for writeBoolean, so a null argument throws NullPointerException;
		// the same holds for the result in writeResponse.
		dataOut.writeBoolean(restart);
	}

	public Boolean readRequest(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext ctx) throws IOException {
		return dataIn.readBoolean();
	}

	public void writeResponse(Boolean result, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx)
			throws IOException {
		dataOut.writeBoolean(result);
	}

	public Boolean readResponse(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return dataIn.readBoolean();
	}

	public int getRequestCode() {
		return 112;
	}

}
