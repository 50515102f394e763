/*
 * Extends the format of the base AgentMappingReferenceSerializer30 with one client/server-specific
 * field, the detected application server id, written as a plain int. Each hook handles only this
 * int, so both sides stay aligned as long as they touch the same single field.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.AgentMappingReferenceSerializer30;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerAgentMappingReferenceSerializer30<
		EmitterType extends ClientServerEmitterInterface, 
		ResolverType extends ClientServerResolverInterface> extends 
		AgentMappingReferenceSerializer30<EmitterType, ResolverType> {
	
	public ClientServerAgentMappingReferenceSerializer30(Version serializedVersion) {
		super(serializedVersion);
	}

	@Override
	protected void emitClientServerSpecificData(AgentInstanceConfig object, DataOutputInterface output, EmitterType emitter) throws IOException {
		// Written directly to the output rather than through the emitter, and read back with
		// readInt in resolveClientServerSpecificData.
		output.writeInt(object.getDetectedApplicationServerId());
	}

	@Override
	protected void resolveClientServerSpecificData(AgentInstanceConfig object, DataInputInterface input, ResolverType resolver) throws IOException {
		object.setDetectedApplicationServerId(input.readInt());
	}

	@Override
	public DefaultSerializer<AgentMappingReference, EmitterType, ResolverType> newInstance(
			Version serializedVersion) {
		return new ClientServerAgentMappingReferenceSerializer30<>(serializedVersion);
	}

	/**
	 * Gives the base class the resolver's own reference manager.
	 */
	@Override
	protected ReferenceManagerInterface getReferenceManager(ResolverType serializer) {
		return serializer.getReferenceManager();
	}
}
