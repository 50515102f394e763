/*
 * Writes a global agent identifier as its whole stateful state through the emitter and reads it
 * back by having the resolver fill a fresh, empty identifier, so the layout on the wire is
 * whatever that state holds and both methods must be used as a pair.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer of a global agent identifier 3.0 (the agent of a dump task): its state, the process
 * id and the agent mapping identifier, as a configuration file holds it.
 */
public class GlobalAgentIdentifierSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<GlobalAgentIdentifier, EmitterType, ResolverType> {

	public GlobalAgentIdentifierSerializer30(Version version) {
		super(version);
	}

	@Override
	public void serialize(GlobalAgentIdentifier object, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitStatefulObject(out, object);
	}

	@Override
	public GlobalAgentIdentifier deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// A new identifier is made for each read for the resolver to fill.
		return resolver.resolveStatefulObject(in, new GlobalAgentIdentifier());
	}

	@Override
	public DefaultSerializer<GlobalAgentIdentifier, EmitterType, ResolverType> newInstance(Version version) {
		return new GlobalAgentIdentifierSerializer30<EmitterType, ResolverType>(version);
	}
}
