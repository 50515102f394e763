/*
 * Fetches the MQ mapping configuration under request code 1700. The request has no body:
 * writeRequest writes nothing, and readRequest reads nothing and returns null, so the code alone
 * selects the operation. The response carries an MQMappingConfig as a stateful object, resolved
 * into a new instance on the reading side.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.mappings;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.MQMappingConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetMQMappingDataRequestProtocol implements ClientServerRequestProtocol<Void, MQMappingConfig> {

	@Override
	public int getRequestCode() {
		return 1700;
	}

	/**
	 * Writes no bytes, and readRequest likewise reads none, so if a body is ever added, both
	 * methods must change together.
	 */
	@Override
	public void writeRequest(Void data, DataOutputInterface output, ClientServerEmitterInterface emitter, ProgressInfoInterface progress_info) throws IOException {
	}

	@Override
	public Void readRequest(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progress_info, ClientServerRequestHandlerContext handlerContext) throws IOException {
		return null;
	}

	@Override
	public void writeResponse(MQMappingConfig data, DataOutputInterface output, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext handlerContext) throws IOException {
		emitter.emitStatefulObject(output, data);
	}

	@Override
	public MQMappingConfig readResponse(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progress_info) throws IOException {
		// The resolver fills a new config, and the object it returns is the one kept.
		MQMappingConfig config = new MQMappingConfig();
		config = resolver.resolveStatefulObject(input, config);
		// The dirty flag is cleared after resolution, so the received config is handed out marked
		// as unchanged.
		config.setDirty(false);
		return config;
	}

}
