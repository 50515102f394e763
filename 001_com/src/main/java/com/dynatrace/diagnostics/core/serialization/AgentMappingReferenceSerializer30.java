/*
 * Plugs AgentMappingReference and AgentInstanceConfig into the generic 3.0 config reference
 * serializer. The base class reads and writes the format and calls these factory methods for the
 * objects it fills. Unlike the agent group serializer, deserialize is not overridden, so each
 * reference read is returned as built.
 */
package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Serializer of AgentMappingReference 3.0, as {@link ConfigReferenceSerializer30} writes it.
 */
public abstract class AgentMappingReferenceSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends ConfigReferenceSerializer30<AgentMappingReference, AgentInstanceConfig, EmitterType, ResolverType> {

	public AgentMappingReferenceSerializer30(Version version) {
		super(version);
	}

	@Override
	protected AgentMappingReference newReference() {
		return new AgentMappingReference();
	}

	@Override
	protected AgentInstanceConfig newConfig() {
		return new AgentInstanceConfig();
	}
}
