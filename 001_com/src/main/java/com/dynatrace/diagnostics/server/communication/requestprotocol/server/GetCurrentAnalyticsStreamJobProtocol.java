/*
 * Asks, with an empty request, for a single Boolean answer. The request side writes and reads
 * nothing, and readRequest yields null. The response is one raw boolean written with writeBoolean
 * and read with readBoolean.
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

public class GetCurrentAnalyticsStreamJobProtocol implements ClientServerRequestProtocol<Void, Boolean> {


	@Override
	public int getRequestCode() {
		return 2011;
	}

	@Override
	public void writeRequest(Void object, DataOutputInterface output_if, ClientServerEmitterInterface emitter,
	                         ProgressInfoInterface progressInfo) throws IOException {
	}

	@Override
	public Void readRequest(DataInputInterface input_if, ClientServerResolverInterface resolver,
	                        ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	@Override
	public void writeResponse(Boolean object, DataOutputInterface output_if, ClientServerEmitterInterface emitter,
	                          ClientServerRequestHandlerContext context) throws IOException {
		// The Boolean is unboxed for writeBoolean, so a null response cannot be sent. The reader
		// always receives true or false.
		output_if.writeBoolean(object);
	}

	@Override
	public Boolean readResponse(DataInputInterface input_if, ClientServerResolverInterface resolver,
	                            ProgressInfoInterface progressInfo) throws IOException {
		// The primitive result is autoboxed to Boolean, so readResponse never returns null.
		return input_if.readBoolean();
	}

}
