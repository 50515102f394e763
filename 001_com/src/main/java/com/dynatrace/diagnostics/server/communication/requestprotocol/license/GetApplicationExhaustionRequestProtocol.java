/*
 * Sends a string from client to server and returns an ApplicationUEMExhaustion under request code
 * 2400. The result is a two-level map of string keys to per-key boolean maps. writeResponse
 * flattens it as an outer count, then for each entry its key, an inner count and that many
 * key/boolean pairs. readResponse rebuilds the same nesting into HashMaps and must read in exactly
 * that order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.license.ApplicationUEMExhaustion;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GetApplicationExhaustionRequestProtocol implements ClientServerRequestProtocol<String, ApplicationUEMExhaustion> {

	@Override
	public int getRequestCode() {
		return 2400;
	}

	@Override
	public void writeRequest(final String request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ProgressInfoInterface progress) throws IOException {
		emitter.emitString(dataOutput, request);
	}

	@Override
	public String readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress,
			final ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveString(dataInput);
	}

	@Override
	public void writeResponse(final ApplicationUEMExhaustion response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ClientServerRequestHandlerContext context) throws IOException {
		// response must not be null. The entrySet iteration order sets the wire order, but the
		// reader stores into HashMaps, so that order is not kept on the client.
		Set<Map.Entry<String, Map<String, Boolean>>> entrySet = response.entrySet();

		dataOutput.writeInt(entrySet.size());
		for (Map.Entry<String, Map<String, Boolean>> applicationExhaustions : entrySet) {
			emitter.emitString(dataOutput, applicationExhaustions.getKey());
			dataOutput.writeInt(applicationExhaustions.getValue().size());
			for (Map.Entry<String, Boolean> exhaustions : applicationExhaustions.getValue().entrySet()) {
				emitter.emitString(dataOutput, exhaustions.getKey());
				// The Boolean is unboxed for writing, so a null flag value would throw
				// NullPointerException.
				dataOutput.writeBoolean(exhaustions.getValue());
			}
		}
	}

	@Override
	public ApplicationUEMExhaustion readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		Map<String, Map<String, Boolean>> applications = new HashMap<>();
		String agentName;
		String agentGroupName;
		int numExhaustionTypes;
		int numApps = dataInput.readInt();
		for (int b = 0; b < numApps; b++) {
			agentName = resolver.resolveString(dataInput);
			Map<String, Boolean> exhaustuionMap = new HashMap<>();
			// The inner map is registered before it is filled. A repeated outer key replaces the
			// earlier entry, so only the last occurrence's flags survive.
			applications.put(agentName, exhaustuionMap);
			numExhaustionTypes = dataInput.readInt();
			for (int i = 0; i < numExhaustionTypes; i++) {
				agentGroupName = resolver.resolveString(dataInput);
				// Each inner pair is a string followed by its boolean; a duplicate inner key keeps
				// the later value.
				exhaustuionMap.put(agentGroupName, dataInput.readBoolean());
			}
		}
		return new ApplicationUEMExhaustion(applications);
	}

}
