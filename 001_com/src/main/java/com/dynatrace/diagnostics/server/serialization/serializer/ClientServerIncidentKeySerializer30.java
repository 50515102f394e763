/*
 * Converts an IncidentKey to and from the stream as its session reference followed by its UUID,
 * each passed through the connection's emitter or resolver.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.UUID;

/**
 * Serializer: IncidentKey 3.0 <--> 3.0
 * 
 */
public class ClientServerIncidentKeySerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<IncidentKey, EmitterType, ResolverType> {

	public ClientServerIncidentKeySerializer30(Version inPacketVersion) {
		super(inPacketVersion);
	}

	@Override
	public DefaultSerializer<IncidentKey, EmitterType, ResolverType> newInstance(
			Version inPacketVersion) {

		// Returns a fresh serializer for the requested packet version with the same generic types.
		return new ClientServerIncidentKeySerializer30<EmitterType, ResolverType>(inPacketVersion);
	}

	@Override
	public IncidentKey deserialize(DataInputInterface inDataInput, ResolverType inResolver)
			throws IOException {
		// The session reference must be resolved before the UUID, because serialize emits them in
		// that order and the stream carries no field markers.
		SessionReference sr = inResolver.resolveSessionReference(inDataInput);
		UUID uuid = inResolver.resolveUUID(inDataInput);

		return new IncidentKey(sr, uuid);
	}

	@Override
	public void serialize(IncidentKey inData, DataOutputInterface inDataOutput, EmitterType inEmitter)
			throws IOException {
		//session reference and then uuid
		inEmitter.emitSessionReference(inDataOutput, inData.getSessionReference());
		// The UUID goes through the emitter's UUID encoding, which resolveUUID on the reading side
		// consumes.
		inEmitter.emitUUID(inDataOutput, inData.getUuid());
	}
}
