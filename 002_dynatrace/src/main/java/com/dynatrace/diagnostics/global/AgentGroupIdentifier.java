package com.dynatrace.diagnostics.global;

import java.util.Objects;

/**
 * Names an agent group across the server: the key id of its system profile and its own id.
 * Identifiers with equal ids are equal.
 */
public class AgentGroupIdentifier {

	private final String systemProfileKeyId;
	private final String agentGroupId;

	public AgentGroupIdentifier(String systemProfileKeyId, String agentGroupId) {
		this.systemProfileKeyId = systemProfileKeyId;
		this.agentGroupId = agentGroupId;
	}

	public String getSystemProfileKeyId() {
		return systemProfileKeyId;
	}

	public String getAgentGroupId() {
		return agentGroupId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AgentGroupIdentifier)) {
			return false;
		}
		AgentGroupIdentifier other = (AgentGroupIdentifier) obj;
		return Objects.equals(systemProfileKeyId, other.systemProfileKeyId) && Objects.equals(agentGroupId, other.agentGroupId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(systemProfileKeyId, agentGroupId);
	}

	@Override
	public String toString() {
		return systemProfileKeyId + "/" + agentGroupId;
	}
}
