/*
 * Sends an MQMappingConfig to be stored under request code 1701 and answers with a
 * WriteConfigResult. The config is emitted as a stateful object, and readRequest restores it into
 * a new config from the memento the resolver reads. The response is one int, the result's id,
 * which is decoded again with WriteConfigResult.byId.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.mappings;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.MQMappingConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class SetMQMappingDataRequestProtocol implements ClientServerRequestProtocol<MQMappingConfig, WriteConfigResult> {

	@Override
	public int getRequestCode() {
		return 1701;
	}

	@Override
	public void writeRequest(MQMappingConfig data, DataOutputInterface output, ClientServerEmitterInterface emitter, ProgressInfoInterface progress_info) throws IOException {
		emitter.emitStatefulObject(output, data);
	}

	@Override
	public MQMappingConfig readRequest(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progress_info, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// A new instance receives the decoded state through restoreState, so the returned config
		// holds what was transmitted.
		MQMappingConfig config = new MQMappingConfig();
		config.restoreState(resolver.resolveMemento(input));
		return config;
	}

	@Override
	public void writeResponse(WriteConfigResult data, DataOutputInterface output, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// Only the id travels; the full WriteConfigResult is rebuilt on the reading side by byId.
		output.writeInt(data.id());
	}

	@Override
	public WriteConfigResult readResponse(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progress_info) throws IOException {
		return WriteConfigResult.byId(input.readInt());
	}

}
