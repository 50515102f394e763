/*
 * Writes a PathIdentifier as two ints, a string through the emitter and one more int, and reads
 * that same sequence back. The two-argument deserialize fills an existing PathIdentifier. The
 * one-argument form creates an empty one and hands it over, so both forms share a single read
 * order. newInstance yields another serializer with the same layout for a given stream version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Writes the agent id and tag id, then the storage location: session id and file path id.
 */
public class ClientServerPathIdentifierSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultSerializer<PathIdentifier, EmitterType, ResolverType> {

	public ClientServerPathIdentifierSerializer30(Version version) {
		super(version);
	}

	@Override
	public PathIdentifier deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		PathIdentifier pathIdentifier = new PathIdentifier();
		deserialize(pathIdentifier, in, resolver);
		return pathIdentifier;
	}

	@Override
	public void deserialize(PathIdentifier target, DataInputInterface in, ResolverType resolver) throws IOException {
		int agentId = in.readInt();
		// The agent id is read into a local before the tag id is read, matching the order in which
		// serialize writes them. setIdentifier then takes both values in one call.
		target.setIdentifier(agentId, in.readInt());
		String sessionId = resolver.resolveString(in);
		// The session id comes through the resolver, as the emitter wrote it, and the file path id
		// is the plain int that follows it. Both reach setStorageLocation together.
		target.setStorageLocation(sessionId, in.readInt());
	}

	@Override
	public void serialize(PathIdentifier pathIdentifier, DataOutputInterface out, EmitterType emitter) throws IOException {
		out.writeInt(pathIdentifier.getAgentId());
		out.writeInt(pathIdentifier.getTagId());
		emitter.emitString(out, pathIdentifier.getSessionId());
		out.writeInt(pathIdentifier.getFilePathId());
	}

	@Override
	public ClientServerPathIdentifierSerializer30<EmitterType, ResolverType> newInstance(Version streamVersion) {
		return new ClientServerPathIdentifierSerializer30<EmitterType, ResolverType>(streamVersion);
	}
}
