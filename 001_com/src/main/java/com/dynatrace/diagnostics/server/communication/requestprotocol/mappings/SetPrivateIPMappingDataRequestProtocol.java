/*
 * Sends an IPMappingConfig to be stored under request code 1601 and answers with a
 * WriteConfigResult. The config is emitted as a stateful object and read back through the resolver
 * into a new IPMappingConfig, which readRequest returns. The reply is one int carrying the
 * result's id, decoded with WriteConfigResult.byId.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.mappings;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.IPMappingConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class SetPrivateIPMappingDataRequestProtocol implements ClientServerRequestProtocol<IPMappingConfig, WriteConfigResult> {

	@Override
	public int getRequestCode() {
		return 1601;
	}

	@Override
	public void writeRequest(IPMappingConfig data, DataOutputInterface output, ClientServerEmitterInterface emitter, ProgressInfoInterface progress_info) throws IOException {
		// Whatever the emitter writes here must be what resolveStatefulObject in readRequest
		// expects to read.
		emitter.emitStatefulObject(output, data);
	}

	@Override
	public IPMappingConfig readRequest(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progress_info, ClientServerRequestHandlerContext handlerContext) throws IOException {
		IPMappingConfig config = new IPMappingConfig();
		resolver.resolveStatefulObject(input, config);
		return config;
	}

	@Override
	public void writeResponse(WriteConfigResult data, DataOutputInterface output, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// Writes exactly one int. readResponse reads one int and maps it back with byId, so any id
		// written here must be one that byId knows.
		output.writeInt(data.id());
	}

	@Override
	public WriteConfigResult readResponse(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progress_info) throws IOException {
		return WriteConfigResult.byId(input.readInt());
	}

}
