/*
 * Converts a custom external call configuration to and from a stream as two strings, group name
 * then instance name. deserialize reads them in the same order serialize writes them. newInstance
 * rebinds to the given stream version and carries no other state.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.customexternalcalls.CustomExternalCallConfig;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Writes the group name, then the instance name pattern.
 */
public class ClientServerCustomExternalCallConfigSerializer62<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultSerializer<CustomExternalCallConfig, EmitterType, ResolverType> {

	public ClientServerCustomExternalCallConfigSerializer62(Version version) {
		super(version);
	}

	@Override
	public CustomExternalCallConfig deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// Reading the group name first keeps it ahead of the instance name, matching the write
		// order in serialize.
		String groupName = resolver.resolveString(in);
		return new CustomExternalCallConfig(groupName, resolver.resolveString(in));
	}

	@Override
	public void serialize(CustomExternalCallConfig config, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitString(out, config.getGroupName());
		// Order here must match deserialize: swapping the two writes would exchange group and
		// instance name on the reading side.
		emitter.emitString(out, config.getInstanceName());
	}

	@Override
	public ClientServerCustomExternalCallConfigSerializer62<EmitterType, ResolverType> newInstance(Version streamVersion) {
		return new ClientServerCustomExternalCallConfigSerializer62<EmitterType, ResolverType>(streamVersion);
	}
}
