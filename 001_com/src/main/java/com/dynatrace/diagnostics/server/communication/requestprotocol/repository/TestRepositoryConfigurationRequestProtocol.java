/*
 * Moves a repository configuration from the sending side to the handling side and a list of
 * permission check results back. writeRequest hands the configuration to the emitter as one
 * stateful object, and readRequest fills a fresh ClientRepositoryConfig from the same bytes, so
 * the receiver gets that subtype whatever RepositoryConfig was sent. The response is an int count
 * followed by that many results, which readResponse reads back in the same order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.PermissionCheckResult;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestRepositoryConfigurationRequestProtocol implements ClientServerRequestProtocol<RepositoryConfig, List<PermissionCheckResult>> {

	@Override
	public int getRequestCode() {
		return 203;
	}

	@Override
	public void writeRequest(RepositoryConfig testRepository, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		emitter.emitStatefulObject(dataOutput, testRepository);
	}

	@Override
	public RepositoryConfig readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
										ClientServerRequestHandlerContext context) throws IOException {
		// The target object is created here and filled in place by the resolver; the method
		// returns this same instance and ignores whatever the resolver call returns.
		ClientRepositoryConfig clientRepositoryConfig = new ClientRepositoryConfig();
		resolver.resolveStatefulObject(dataInput, clientRepositoryConfig);
		return clientRepositoryConfig;
	}

	@Override
	public void writeResponse(List<PermissionCheckResult> results, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
							  ClientServerRequestHandlerContext context) throws IOException {
		// The count goes first so readResponse knows how many results follow; results must not be
		// null, since its size is taken before anything is written.
		dataOutput.writeInt(results.size());
		for (PermissionCheckResult pcr : results) {
			emitter.emitPermissionCheckResult(dataOutput, pcr);
		}
	}

	@Override
	public List<PermissionCheckResult> readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		int count = dataInput.readInt();
		List<PermissionCheckResult> retval = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			retval.add(resolver.resolvePermissionCheckResult(dataInput));
		}
		return retval;
	}

}
