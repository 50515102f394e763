/*
 * Carries a request with no payload and a response holding a UserPermissionInfo between the two
 * ends of the client-server connection. The request side writes and reads nothing, so sending the
 * request code is the whole request. The response is written by the emitter and read back by the
 * resolver, and those two calls must stay paired.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetServerUserPermissionsRequestProtocol implements ClientServerRequestProtocol<Void, UserPermissionInfo> {

	/**
	 * Writes nothing because the request type is Void, so no bytes follow for the request body.
	 */
	@Override
	public void writeRequest(final Void request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface uiServerDataWriter, final ProgressInfoInterface progressInfo) throws IOException {
	}

	/**
	 * Reads nothing and returns null, matching the empty writeRequest; reading any bytes here
	 * would consume data that belongs to whatever follows in the stream.
	 */
	@Override
	public Void readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface uiServerDataReader,
			final ProgressInfoInterface progressInfo, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		return null;
	}

	/**
	 * Reverses writeResponse by passing the stream to resolveUserPermissionInfo.
	 */
	@Override
	public UserPermissionInfo readResponse(final DataInputInterface dataInput,
			final ClientServerResolverInterface clientServerResolverInterface,
			final ProgressInfoInterface progressInfo) throws IOException {
		return clientServerResolverInterface.resolveUserPermissionInfo(dataInput);
	}

	/**
	 * Delegates the whole encoding of the permission info to the emitter, so its format is defined
	 * there, not here.
	 */
	@Override
	public void writeResponse(final UserPermissionInfo userPermissionInfo, final DataOutputInterface dataOutput,
			final ClientServerEmitterInterface clientServerEmitterInterface, final ClientServerRequestHandlerContext context) throws IOException {
		clientServerEmitterInterface.emitUserPermissionInfo(dataOutput, userPermissionInfo);
	}

	/**
	 * Fixed code returned for this protocol on every call.
	 */
	@Override public int getRequestCode() { return 103; }
}
