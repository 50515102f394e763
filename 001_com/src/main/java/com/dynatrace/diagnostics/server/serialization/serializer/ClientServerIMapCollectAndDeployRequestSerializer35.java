/*
 * Serializes an IMapCollectRequest as nothing but its session reference: serialize emits that
 * reference through the emitter and deserialize resolves one reference and wraps it in a new
 * request, so the two methods must change together if a field is ever added.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.IMapCollectRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer: IMapCollectRequest 3.5 <--> 3.5
 * 
 */
public class ClientServerIMapCollectAndDeployRequestSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<IMapCollectRequest, EmitterType, ResolverType> {

	public ClientServerIMapCollectAndDeployRequestSerializer35(Version inVersion) {
		super(inVersion);
	}

	@Override
	public void serialize(IMapCollectRequest inData, DataOutputInterface inDataOutput, EmitterType inEmitter)
			throws IOException {

		//session
		inEmitter.emitSessionReference(inDataOutput, inData.getSessionReference());

	}

	@Override
	public IMapCollectRequest deserialize(DataInputInterface inDataInput, ResolverType inResolver) throws IOException {

		// Reads exactly one session reference, the only value serialize writes; no other request
		// state travels over the stream.
		return new IMapCollectRequest(inResolver.resolveSessionReference(inDataInput));
	}

	@Override
	public ClientServerIMapCollectAndDeployRequestSerializer35<EmitterType, ResolverType> newInstance(Version inPacketVersion) {

		// Returns a fresh serializer bound to the requested packet version, keeping this one's
		// generic types.
		return new ClientServerIMapCollectAndDeployRequestSerializer35<EmitterType, ResolverType>(
			inPacketVersion);
	}
}
