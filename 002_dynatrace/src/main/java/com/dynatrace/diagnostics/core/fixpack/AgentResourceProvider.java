package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.AgentResBundle;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Finds the agentres file of a given version, for agentres that an install command needs but does
 * not carry.
 */
public interface AgentResourceProvider {

	/**
	 * Knows no agentres at all.
	 */
	AgentResourceProvider NIL_AGENT_RESOURCE_PROVIDER = new AgentResourceProvider() {
		@Override
		public AgentResBundle getAgentresForVersion(Version version) {
			return null;
		}
	};

	/**
	 * @return the agentres of the version, or null if it is not available
	 */
	AgentResBundle getAgentresForVersion(Version version);
}
