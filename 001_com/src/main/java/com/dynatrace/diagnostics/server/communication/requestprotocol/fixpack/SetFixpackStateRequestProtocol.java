/*
 * Sends a fixpack name paired with a boolean and gets back a single boolean. The request is
 * written as the string through DataIOUtil followed by the boolean. It is read back in that same
 * order into a new Tuple.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.fixpack;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

/**
 * Request protocol for setting the state of a fixpack.
 */
public class SetFixpackStateRequestProtocol implements ClientServerRequestProtocol<Tuple<String, Boolean>, Boolean> {

	@Override
	public int getRequestCode() {
		return 1882;
	}

	@Override
	public Tuple<String, Boolean> readRequest(
			DataInputInterface dataInput,
			ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo,
			ClientServerRequestHandlerContext context
	) throws IOException {
		// The name must be read before the boolean because writeRequest writes value1 before
		// value2.
		String fixpackName = DataIOUtil.readString(dataInput);
		boolean key = dataInput.readBoolean();
		return new Tuple<String, Boolean>(fixpackName, key);
	}

	@Override
	public void writeRequest(
			Tuple<String, Boolean> request,
			DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter,
			ProgressInfoInterface progressInfo
	) throws IOException {
		DataIOUtil.writeString(dataOutput, request.getValue1());
		// getValue2 is unboxed for writeBoolean, so a null Boolean throws NullPointerException
		// after the name has already been written.
		dataOutput.writeBoolean(request.getValue2());
	}

	@Override
	public Boolean readResponse(
			DataInputInterface dataInput,
			ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo
	) throws IOException {
		// The primitive read here is autoboxed, so the reading side never returns null.
		return dataInput.readBoolean();
	}

	@Override
	public void writeResponse(Boolean response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The Boolean is unboxed, so a null response throws NullPointerException before anything
		// is written.
		dataOutput.writeBoolean(response);
	}
}
