package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import com.dynatrace.diagnostics.global.AgentGroupReference;

/**
 * An agent group as a filter names it: by the key id of the group, with its name for display.
 */
public class AgentGroupRef {

	private final String id;
	private final String name;

	public AgentGroupRef(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public AgentGroupRef(AgentGroupReference agentGroupReference) {
		this(agentGroupReference.getKeyId(), agentGroupReference.getDisplayName());
	}

	/** The key id of the agent group. */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AgentGroupRef && (id == null ? ((AgentGroupRef) obj).id == null : id.equals(((AgentGroupRef) obj).id));
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return name != null ? name : id;
	}
}
