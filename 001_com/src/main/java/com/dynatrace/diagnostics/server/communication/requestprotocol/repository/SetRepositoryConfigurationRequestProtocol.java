/*
 * Serializes a repository configuration request that has no response payload. The sender wraps the
 * configuration in a ClientRepositoryConfig before emitting it. The receiver resolves the stream
 * into a default KeyStoreAwareRepositoryConfig, so the two sides use different concrete types for
 * the same stream.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.KeyStoreAwareRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class SetRepositoryConfigurationRequestProtocol implements ClientServerRequestProtocol<RepositoryConfig, Void> {
	
	@Override
	public int getRequestCode() {
		return 202;
	}
	
	@Override
	public void writeRequest(RepositoryConfig request, DataOutputInterface dataOutput,
	                         ClientServerEmitterInterface emitter, ProgressInfoInterface progressListener)
			throws IOException {
		// The request is emitted as a ClientRepositoryConfig built from it, not as the passed
		// object itself, so whatever that wrapper serializes is what reaches the reader.
		emitter.emitStatefulObject(dataOutput, new ClientRepositoryConfig(request));
	}
	
	@Override
	public RepositoryConfig readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver,
	                                    ProgressInfoInterface progressListener, ClientServerRequestHandlerContext ctx)
			throws IOException {
		// Resolution starts from createDefault(). The return value of resolveStatefulObject is
		// ignored and this instance is returned, so the result relies on the resolver filling it
		// in place.
		final KeyStoreAwareRepositoryConfig config = KeyStoreAwareRepositoryConfig.createDefault();
		resolver.resolveStatefulObject(dataInput, config);
		return config;
	}
	
	@Override
	public void writeResponse(Void res, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
	                          ClientServerRequestHandlerContext ctx) throws IOException {
	}
	
	@Override
	public Void readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver,
	                         ProgressInfoInterface progressListener) throws IOException {
		// No response bytes are exchanged, so null is returned without reading.
		return null;
	}
}
