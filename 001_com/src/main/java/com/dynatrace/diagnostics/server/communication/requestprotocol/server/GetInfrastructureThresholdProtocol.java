/*
 * Fetches the threshold settings as a map from ThresholdType to BaseThreshold, with a request that
 * has no payload. writeRequest writes nothing and readRequest returns null without reading. The
 * whole map is written in a single emitInfrastructureThreshold call and rebuilt by a single
 * resolveInfrastructureThreshold call. Any change to how the map is laid out must be made in both
 * calls together.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Map;

public class GetInfrastructureThresholdProtocol implements ClientServerRequestProtocol<Void, Map<ThresholdType, BaseThreshold>> {

	/**
	 * Fixed code for this exchange; writer and reader must agree on it.
	 */
	public int getRequestCode() {
		return 1920;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// The request is empty, so there is nothing to read and null is the request.
		return null;
	}

	public void writeResponse(Map<ThresholdType, BaseThreshold> response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The entire map goes out as one reply body rather than one call per entry.
		emitter.emitInfrastructureThreshold(dataOutputStream, response);
	}

	public Map<ThresholdType, BaseThreshold> readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver,
			ProgressInfoInterface progress) throws IOException {
		return resolver.resolveInfrastructureThreshold(dataInputStream);
	}

	/**
	 * Writes nothing, in step with readRequest.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
