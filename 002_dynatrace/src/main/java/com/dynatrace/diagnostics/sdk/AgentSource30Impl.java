/*
 * Describes one agent as a measure source by its name, host and groups. It reports the Agent
 * source type and uses the name alone as its text form.
 */
package com.dynatrace.diagnostics.sdk;

import java.util.Collection;
import java.util.Collections;

import com.dynatrace.diagnostics.pdk.AgentSource;
import com.dynatrace.diagnostics.pdk.SourceType;

/**
 * Agent as the source of a measure.
 */
public class AgentSource30Impl implements AgentSource {

	private final String name;
	private final String host;
	private final Collection<String> agentGroupNames;

	public AgentSource30Impl(String name, String host, String agentGroupName) {
		// A null group name becomes an empty list and any other name a one-element list, so this
		// constructor never leaves the groups collection null.
		this(name, host, agentGroupName == null ? Collections.<String> emptyList() : Collections.singletonList(agentGroupName));
	}

	public AgentSource30Impl(String name, String host, Collection<String> agentGroupNames) {
		this.name = name;
		this.host = host;
		this.agentGroupNames = agentGroupNames;
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.Agent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getHost() {
		return host;
	}

	/** the groups of the agent */
	public Collection<String> getAgentGroupNames() {
		return agentGroupNames;
	}

	@Override
	public String toString() {
		return name;
	}
}
