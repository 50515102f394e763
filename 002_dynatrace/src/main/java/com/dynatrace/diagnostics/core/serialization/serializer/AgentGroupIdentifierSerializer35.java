/*
 * Writes an agent group identifier as two strings, the system profile key id and then the agent
 * group id, and reads them back in that order into a new identifier. Neither direction checks the
 * emulated version, so the layout is the same for every version that newInstance is asked for.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentGroupIdentifier;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class AgentGroupIdentifierSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<AgentGroupIdentifier, EmitterType, ResolverType> {

	public AgentGroupIdentifierSerializer35(Version emulatedVersion) {
		super(emulatedVersion);
	}

	@Override
	public AgentGroupIdentifier deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		
		String systemProfileKeyId = resolver.resolveString(in);
		String agentGroupId = resolver.resolveString(in);
		return new AgentGroupIdentifier(systemProfileKeyId, agentGroupId);
	}

	@Override
	public void serialize(AgentGroupIdentifier object, DataOutputInterface out, EmitterType emitter) throws IOException {
		// Field order is the wire contract: deserialize reads the first string as the system
		// profile key id, so swapping these two lines would swap the fields on read.
		emitter.emitString(out, object.getSystemProfileKeyId());
		emitter.emitString(out, object.getAgentGroupId());
	}

	@Override
	public AgentGroupIdentifierSerializer35<EmitterType, ResolverType> newInstance(Version emulateVersion) {
		return new AgentGroupIdentifierSerializer35<EmitterType, ResolverType>(emulateVersion);
	}

}
