package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Serializer of AgentGroupReference 3.0, as {@link ConfigReferenceSerializer30} writes it.
 */
public abstract class AgentGroupReferenceSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends ConfigReferenceSerializer30<AgentGroupReference, AgentGroupConfig, EmitterType, ResolverType> {

	public AgentGroupReferenceSerializer30(Version version) {
		super(version);
	}

	@Override
	protected AgentGroupReference newReference() {
		return new AgentGroupReference();
	}

	@Override
	protected AgentGroupConfig newConfig() {
		return new AgentGroupConfig();
	}
}
