/*
 * Asks for a single int with no request payload. writeRequest writes nothing, and readRequest
 * reads nothing and returns null, so the whole exchange is the one int written by writeResponse
 * and read by readResponse.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository.bt;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetOverallBTSplitLimitRequestProtocol implements ClientServerRequestProtocol<Void, Integer>{


	@Override
	public int getRequestCode() {
		return 1840;
	}

	@Override
	public void writeRequest(Void input, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

	@Override
	public Void readRequest(DataInputInterface dataInput,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// Null is the only Void value; nothing was written, so nothing is consumed.
		return null;
	}

	@Override
	public void writeResponse(Integer response, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// The Integer is unboxed, so a null response throws NullPointerException; there is no
		// marker for absence.
		dataOutput.writeInt(response);
	}

	@Override
	public Integer readResponse(DataInputInterface dataInput,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		// Boxed on return, so the caller never sees null.
		return dataInput.readInt();
	}
	
	

}
