/*
 * Persists the list of database agent settings: each DbAgentConfig is saved through the memento
 * cache as a child under the key dbagent, and the list is rebuilt from those children on restore.
 */
package com.dynatrace.diagnostics.global.dbagent;

import java.util.ArrayList;
import java.util.List;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * The list of database agent settings.
 */
public class DbAgentsConfig implements StatefulObjectInterface {

	public static final String MEMENTO_TYPE_ID = "dbagentsconfig";

	private static final String AGENT_KEY = "dbagent";

	private List<DbAgentConfig> agentConfigs = new ArrayList<DbAgentConfig>();

	public List<DbAgentConfig> getAgentConfigs() {
		// The live list is returned, and setAgentConfigs keeps the caller's list, so changes on
		// either side are shared.
		return agentConfigs;
	}

	public void setAgentConfigs(List<DbAgentConfig> agentConfigs) {
		this.agentConfigs = agentConfigs;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		for (DbAgentConfig config : agentConfigs) {
			memento.addChild(cache.saveObjectState(config, AGENT_KEY, true));
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// A new list replaces the old one, so a list fetched earlier keeps its old entries.
		agentConfigs = new ArrayList<DbAgentConfig>();
		for (MementoInterface child : memento.getChildren(AGENT_KEY)) {
			// Each child is tagged with DbAgentConfig's type id before the cache restores it into
			// a fresh DbAgentConfig.
			child.setType(DbAgentConfig.MEMENTO_TYPE_ID);
			agentConfigs.add(cache.restoreObjectState(child, new DbAgentConfig()));
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
}
