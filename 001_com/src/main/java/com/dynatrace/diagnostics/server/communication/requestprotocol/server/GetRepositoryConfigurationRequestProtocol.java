/*
 * Fetches the repository configuration. The request has no payload: writeRequest sends nothing,
 * and readRequest reads nothing and returns null. On the reply, the handler wraps the
 * RepositoryConfig in a ClientRepositoryConfig before emitting it. The requester resolves the
 * stream into a new ClientRepositoryConfig, so writer and reader use the same type and the byte
 * layout stays in step.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetRepositoryConfigurationRequestProtocol implements ClientServerRequestProtocol<Void, RepositoryConfig> {

	@Override
	public void writeRequest(Void data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		return;
	}

	@Override
	public Void readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	@Override
	public RepositoryConfig readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {

		// The stream is resolved into a ClientRepositoryConfig, the same type writeResponse emits,
		// and the result is returned through its RepositoryConfig type.
		RepositoryConfig response = resolver.resolveStatefulObject(in, new ClientRepositoryConfig());
		// Called with false right after resolving, so the received config is not flagged dirty
		// before the caller changes anything.
		response.setDeepDirty(false);

		return response;
	}

	@Override
	public void writeResponse(RepositoryConfig response, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The wrapper, not the passed object, is serialized, so the stream carries the type that
		// readResponse resolves into.
		emitter.emitStatefulObject(out, new ClientRepositoryConfig(response));
	}

	@Override
	public int getRequestCode() {
		return 201;
	}


}
