/*
 * Resolves an agent name and host to an agent group by asking each system profile from the server
 * interface in turn. It returns the first group a profile reports, or null when none matches.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Objects;

public class ServerInterfaceAgentToGroupResolver implements AgentToGroupResolver {

	private final ServerInterface serverInterface;

	public ServerInterfaceAgentToGroupResolver(ServerInterface si) {
		// A null interface fails here with NullPointerException, so the lookup below needs no null
		// check.
		this.serverInterface = Objects.requireNonNull(si);
	}

	@Override
	public AgentGroupReference findAgentGroupFor(String agentName, String agentHost) {
		// Profiles are tried in the order the server interface returns them, so when two profiles
		// match, the earlier one wins.
		for (ApplicationConfig config : serverInterface.getSystemProfiles()) {
			// Disabled profiles are skipped, so an agent that only a disabled profile would match
			// resolves to null.
			if (config.isDisabled()) {
				continue;
			}
			AgentGroupReference matchingAgentGroup = config.getMatchingAgentGroup(agentName, agentHost);
			if (matchingAgentGroup != null) {
				return matchingAgentGroup;
			}
		}
		return null;
	}

}
