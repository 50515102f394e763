/*
 * Protocol with request code 110 that sends a UserPermissionConfig to the server and returns a
 * WriteConfigResult. The request does not use the generic stateful path; it uses the emitter's and
 * resolver's dedicated user-permission methods. Here the resolver builds and returns the object
 * itself instead of filling one. The response is the result's int id, which the client turns back
 * into a WriteConfigResult through byId.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Protocol for setting server user permission configuration
 * 
 * 
 */
public class SetServerUserPermissonConfigRequestProtocol implements ClientServerRequestProtocol<UserPermissionConfig, WriteConfigResult> {

	public void writeRequest(final UserPermissionConfig object, DataOutputInterface dataOut, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		// The format written by emitUserPermissionConfig must be the one
		// resolveUserPermissionConfig reads in readRequest.
		emitter.emitUserPermissionConfig(dataOut, object);
	}

	public UserPermissionConfig readRequest(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext ctx) throws IOException {
		return resolver.resolveUserPermissionConfig(dataIn);
	}

	public void writeResponse(WriteConfigResult result, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx)
			throws IOException {
		// Writes one int, the result's id; a null result fails here.
		dataOut.writeInt(result.id());
	}

	public WriteConfigResult readResponse(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		// Reads the one int from writeResponse and maps it back through byId.
		return WriteConfigResult.byId(dataIn.readInt());
	}

	public int getRequestCode() {
		return 110;
	}

}
