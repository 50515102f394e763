/*
 * Carries a command to connect to or disconnect from a repository. The request is a boolean flag
 * followed by a serialized repository configuration. The response is the resulting repository
 * state, sent by its enum constant name, followed by a message string. writeRequest and
 * readRequest form one mirrored pair, and writeResponse and readResponse form another, so the
 * field order within each pair must stay identical.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

/**
 * Protocol to connect to a repository or to disconnect from the currently connected repository.
 */
public class ConnectOrDisconnectRepositoryRequestProtocol
		implements ClientServerRequestProtocol<Map.Entry<Boolean, RepositoryConfig>, Map.Entry<RepositoryStateInfo, String>> {

	@Override
	public int getRequestCode() {
		return 204;
	}

	/**
	 * The Boolean key is unboxed for writeBoolean, so it must be non-null or a
	 * NullPointerException is thrown. The flag is written before the configuration, and
	 * readRequest reads it first.
	 */
	@Override
	public void writeRequest(final Map.Entry<Boolean, RepositoryConfig> request, final DataOutputInterface output, final ClientServerEmitterInterface serialization,
			final ProgressInfoInterface progress) throws IOException {
		// write whether this is a connect or a disconnect request
		output.writeBoolean(request.getKey());
		// write the repository config
		serialization.emitStatefulObject(output, request.getValue());
	}

	@Override
	public Map.Entry<Boolean, RepositoryConfig> readRequest(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress,
			final ClientServerRequestHandlerContext context) throws IOException {
		// read whether this is a connect or a disconnect request
		final boolean isConnect = input.readBoolean();
		// read the repository config
		final RepositoryConfig config = resolver.resolveStatefulObject(input, new ClientRepositoryConfig());
		// The configuration is read by handing the resolver a new ClientRepositoryConfig as the
		// object to fill. The flag is paired with that configuration in a simple map entry.
		return new AbstractMap.SimpleEntry<Boolean, RepositoryConfig>(isConnect, config);
	}

	/**
	 * The state travels as a string from name() rather than as an ordinal, so readResponse maps it
	 * back with valueOf. This works only while both sides know the same constant names.
	 */
	@Override
	public void writeResponse(final Map.Entry<RepositoryStateInfo, String> response, final DataOutputInterface output, final ClientServerEmitterInterface serialization,
			final ClientServerRequestHandlerContext context) throws IOException {
		// the response consists of the new state and a message string
		serialization.emitString(output, response.getKey().name());
		serialization.emitString(output, response.getValue());
	}

	@Override
	public Map.Entry<RepositoryStateInfo, String> readResponse(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		final String state = resolver.resolveString(input);
		final String error = resolver.resolveString(input);
		// valueOf throws IllegalArgumentException for a name that is not a constant of
		// RepositoryStateInfo, and throws NullPointerException if the state string resolved as
		// null.
		return new AbstractMap.SimpleEntry<RepositoryStateInfo, String>(RepositoryStateInfo.valueOf(state), error);
	}
}
