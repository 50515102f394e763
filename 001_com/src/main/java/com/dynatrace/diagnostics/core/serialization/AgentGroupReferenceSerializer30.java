package com.dynatrace.diagnostics.core.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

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

	/** The group of all agents is read as the reader's own marker, as a measure read from a file gets it. */
	@Override
	public AgentGroupReference deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		AgentGroupReference reference = super.deserialize(input, resolver);
		return ClientServerConstants.ALL_AGENT_GROUPS.equals(reference) ? ClientServerConstants.ALL_AGENT_GROUPS : reference;
	}
}
