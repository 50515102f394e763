/*
 * Carries a pair of repository configurations from client to server and a yes/no answer back.
 * writeRequest and readRequest hand off to the static writeConfigs and readConfigs, which fix the
 * order of the pair on the wire. The response is a single boolean. The request code comes from the
 * shared BaseClientServerProtocol constants, and neither progress nor the handler context is used.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

/**
 * Asks whether the repository's data could be migrated from the current repository (value 1) to
 * another one (value 2); the answer is whether it could.
 */
public class TestMigrationRequestProtocol implements ClientServerRequestProtocol<Tuple<RepositoryConfig, RepositoryConfig>, Boolean> {

	@Override
	public int getRequestCode() {
		return BaseClientServerProtocol.REQUEST_TEST_MIGRATION;
	}

	@Override
	public void writeRequest(Tuple<RepositoryConfig, RepositoryConfig> configs, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		// Delegates so that the write layout in writeConfigs sits next to the matching read layout
		// in readConfigs, and any change can be made to both together.
		writeConfigs(configs, dataOutput, emitter);
	}

	@Override
	public Tuple<RepositoryConfig, RepositoryConfig> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// The returned tuple holds the old configuration as value 1 and the new one as value 2, in
		// the order the stream delivers them.
		return readConfigs(dataInput, resolver);
	}

	@Override
	public void writeResponse(Boolean possible, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// Unboxing means possible must be non-null; a null answer throws NullPointerException
		// before anything is written.
		dataOutput.writeBoolean(possible.booleanValue());
	}

	@Override
	public Boolean readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return Boolean.valueOf(dataInput.readBoolean());
	}

	/** The old configuration, then the new one. */
	static void writeConfigs(Tuple<RepositoryConfig, RepositoryConfig> configs, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter)
			throws IOException {
		// Order matters: readConfigs resolves the first object into the old configuration, so
		// writing value 2 first would swap old and new on the receiving side.
		emitter.emitStatefulObject(dataOutput, configs.getValue1());
		emitter.emitStatefulObject(dataOutput, configs.getValue2());
	}

	/** Each configuration is read into a fresh ClientRepositoryConfig, as the repository test does. */
	static Tuple<RepositoryConfig, RepositoryConfig> readConfigs(DataInputInterface dataInput, ClientServerResolverInterface resolver) throws IOException {
		// Whatever RepositoryConfig subtype was emitted, the reader always fills a new
		// ClientRepositoryConfig, so only the state that the stateful-object encoding carries
		// reaches the server.
		ClientRepositoryConfig oldConfig = new ClientRepositoryConfig();
		resolver.resolveStatefulObject(dataInput, oldConfig);
		ClientRepositoryConfig newConfig = new ClientRepositoryConfig();
		resolver.resolveStatefulObject(dataInput, newConfig);
		return new Tuple<RepositoryConfig, RepositoryConfig>(oldConfig, newConfig);
	}
}
