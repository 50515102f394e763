/*
 * Obtains the user permission configuration from the server through an empty request. Neither
 * request method touches the stream. The response uses dedicated emitter and resolver methods,
 * emitUserPermissionConfig and resolveUserPermissionConfig, instead of generic stateful-object
 * calls. Those two methods define the layout and must change together. The resolved object is
 * returned as it is, with no dirty-state reset.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Protocol to obtain {@link UserPermissionConfig} from the server.
 */
public class GetServerUserPermissionConfigRequestProtocol implements ClientServerRequestProtocol<Void, UserPermissionConfig> {

	@Override
	public void writeRequest(Void data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		return;
	}

	/**
	 * Nothing was written for the Void request, so nothing is read and null is returned.
	 */
	@Override
	public Void readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	@Override
	public void writeResponse(UserPermissionConfig data, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// Layout is defined by the emitter method and must stay paired with
		// resolveUserPermissionConfig.
		emitter.emitUserPermissionConfig(out, data);
	}

	@Override
	public UserPermissionConfig readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Returns the resolver's result directly, with no further processing.
		return resolver.resolveUserPermissionConfig(in);
	}

	@Override
	public int getRequestCode() {
		return 109;
	}

}
