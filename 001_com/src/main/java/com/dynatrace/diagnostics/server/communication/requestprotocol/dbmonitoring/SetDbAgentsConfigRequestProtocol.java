/*
 * Serializes the exchange that stores database agent configurations: the client sends the whole
 * list and the server answers with one boolean. The request uses the same layout as the Get
 * protocol's response. That layout is an int count followed by each config as a stateful object
 * plus its password string, so writeRequest and readRequest must change together.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dbmonitoring;

import com.dynatrace.diagnostics.global.dbagent.DbAgentConfig;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;

public class SetDbAgentsConfigRequestProtocol implements ClientServerRequestProtocol<DbAgentsConfig, Boolean> {
	
	@Override
	public int getRequestCode() {
		return 2004;
	}

	@Override
	public DbAgentsConfig readRequest(DataInputInterface dii, ClientServerResolverInterface resolver, ProgressInfoInterface pc,
			ClientServerRequestHandlerContext crc) throws IOException {
		// A new container is filled entry by entry, and a count of zero yields an empty
		// configuration list.
		DbAgentsConfig result = new DbAgentsConfig();

		int entries = dii.readInt();
		for (int i = 0; i < entries; ++i) {
			DbAgentConfig config = resolver.resolveStatefulObject(dii, new DbAgentConfig());
			config.setPassword(resolver.resolveString(dii));
			
			result.getAgentConfigs().add(config);
		}

		return result;
	}

	@Override
	public void writeRequest(DbAgentsConfig clientRequest, DataOutputInterface dii, ClientServerEmitterInterface emitter,
			ProgressInfoInterface pc) throws IOException {
		List<DbAgentConfig> configs = clientRequest.getAgentConfigs();

		dii.writeInt(configs.size());
		for (DbAgentConfig config : configs) {
			emitter.emitStatefulObject(dii, config);
			// The password is emitted after the object and put back with setPassword in
			// readRequest, so the two calls must keep this order.
			emitter.emitString(dii, config.getPassword());
		}
	}

	@Override
	public void writeResponse(Boolean serverResponse, DataOutputInterface dos, ClientServerEmitterInterface emitter, 
			ClientServerRequestHandlerContext crc) throws IOException {
		// The whole answer is this single boolean, which readResponse reads back unchanged.
		dos.writeBoolean(serverResponse);
	}

	@Override
	public Boolean readResponse(DataInputInterface dii, ClientServerResolverInterface resolver, ProgressInfoInterface pc) throws IOException {
		return dii.readBoolean();
	}

}
