/*
 * Defines an exchange with no request payload and a single boolean answer. Neither request method
 * touches the stream, so no request bytes are written or read. The response is one boolean,
 * written with writeBoolean and read with readBoolean.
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

public class CheckWebsocketSupportRequestProtocol implements ClientServerRequestProtocol<Void, Boolean> {

	@Override
	public int getRequestCode() {
		return 1830;
	}

	@Override
	public void writeRequest(Void data, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		//Void request
	}

	/**
	 * Returns null because the Void request carries no data. Since writeRequest writes nothing,
	 * reading anything here would consume bytes that do not belong to this request and misalign
	 * the stream.
	 */
	@Override
	public Void readRequest(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface, ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		//Void request
		return null;
	}

	@Override
	public void writeResponse(Boolean response, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ClientServerRequestHandlerContext clientServerResolverInterface) throws IOException {
		// Unboxing means a null response throws instead of being written. readResponse always
		// returns a non-null Boolean.
		dataOutputInterface.writeBoolean(response);
	}

	@Override
	public Boolean readResponse(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		return dataInputInterface.readBoolean();
	}

}
