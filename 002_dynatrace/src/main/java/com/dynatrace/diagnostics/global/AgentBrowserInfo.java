package com.dynatrace.diagnostics.global;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;


/**
 * The agents of a session grouped by agent mapping, in the order the mappings were added.
 * A mapping may hold a null agent collection.
 */
public class AgentBrowserInfo {

	private final Map<GlobalAgentMappingIdentifier, Collection<AgentInfo>> agentInfos = new LinkedHashMap<GlobalAgentMappingIdentifier, Collection<AgentInfo>>();

	public void add(GlobalAgentMappingIdentifier globalAgentMappingIdentifier, Collection<AgentInfo> agents) {
		agentInfos.put(globalAgentMappingIdentifier, agents);
	}

	public Collection<GlobalAgentMappingIdentifier> getGlobalAgentMappingIdentifiers() {
		return agentInfos.keySet();
	}

	public Collection<AgentInfo> getAgentInfos(GlobalAgentMappingIdentifier globalAgentMappingIdentifier) {
		return agentInfos.get(globalAgentMappingIdentifier);
	}
}
