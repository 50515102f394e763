/*
 * Serializes the exchange that fetches the database agent configurations: the request carries no
 * payload and the response carries the list of agent configs. On the wire the response is an int
 * count followed, for each config, by the stateful object and then its password as a separate
 * string. readResponse consumes exactly that sequence and builds a fresh DbAgentsConfig from it.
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

public class GetDbAgentsConfigRequestProtocol implements ClientServerRequestProtocol<Void, DbAgentsConfig> {
	
	@Override
	public int getRequestCode() {
		return 2003;
	}

	@Override
	public Void readRequest(DataInputInterface dii, ClientServerResolverInterface resolver, ProgressInfoInterface pc,
			ClientServerRequestHandlerContext crc) throws IOException {
		// Nothing is read because writeRequest writes nothing, so the handler receives a null
		// request.
		return null;
	}

	@Override
	public void writeRequest(Void clientRequest, DataOutputInterface dii, ClientServerEmitterInterface emitter,
			ProgressInfoInterface pc) throws IOException {
	}

	@Override
	public void writeResponse(DbAgentsConfig serverResponse, DataOutputInterface dos, ClientServerEmitterInterface emitter, 
			ClientServerRequestHandlerContext crc) throws IOException {
		// A null response is sent as a count of zero, so the client reads back an empty
		// DbAgentsConfig rather than null.
		if (serverResponse == null) {
			dos.writeInt(0);
			return;
		}

		List<DbAgentConfig> configs = serverResponse.getAgentConfigs();

		dos.writeInt(configs.size());
		for (DbAgentConfig config : configs) {
			emitter.emitStatefulObject(dos, config);
			// The password follows its object and is restored separately with setPassword on read,
			// so the pair order must stay the same on both sides.
			emitter.emitString(dos, config.getPassword());
		}
	}

	@Override
	public DbAgentsConfig readResponse(DataInputInterface dii, ClientServerResolverInterface resolver, ProgressInfoInterface pc) throws IOException {
		DbAgentsConfig result = new DbAgentsConfig();

		int entries = dii.readInt();
		for (int i = 0; i < entries; ++i) {
			DbAgentConfig config = resolver.resolveStatefulObject(dii, new DbAgentConfig());
			config.setPassword(resolver.resolveString(dii));
			
			result.getAgentConfigs().add(config);
		}

		return result;
	}

}
