/*
 * Describes a measure source made of agent groups. It reports the AgentGroup source type and
 * returns the group names it was built with, which are also its text form.
 */
package com.dynatrace.diagnostics.sdk;

import java.util.Collection;

import com.dynatrace.diagnostics.pdk.AgentGroupSource;
import com.dynatrace.diagnostics.pdk.SourceType;

/**
 * Agent groups as the source of a measure.
 */
public class AgentGroupSource30Impl implements AgentGroupSource {

	private final Collection<String> agentGroupNames;

	public AgentGroupSource30Impl(Collection<String> agentGroupNames) {
		this.agentGroupNames = agentGroupNames;
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.AgentGroup;
	}

	@Override
	public Collection<String> getAgentGroupNames() {
		return agentGroupNames;
	}

	@Override
	public String toString() {
		return String.valueOf(agentGroupNames);
	}
}
