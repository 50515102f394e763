package com.dynatrace.diagnostics.portlets.realtime.global;

import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.AgentTableConfig;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.DeployedSensorTableConfig;
import com.dynatrace.diagnostics.portlets.scheduling.SchedulesDataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * DataModelConfig holding the agent and deployed sensor table configurations.
 */
public class GlobalAgentDataModelConfig extends SchedulesDataModelConfig {

	private AgentTableConfig agentTableConfig;

	private DeployedSensorTableConfig deployedSensorTableConfig;

	/**
	 * sets the agent table config.
	 * @param agentTableConfiguration the config
	 */
	private void setAgentTableConfiguration(final AgentTableConfig agentTableConfiguration) {
		// The previous config is detached first so it no longer takes part in state handling.
		// Passing null clears the field without registering anything.
		AgentTableConfig oldConfiguration = this.agentTableConfig;
		if (oldConfiguration != null) {
			removeSubConfig(oldConfiguration);
		}
		
		this.agentTableConfig = agentTableConfiguration;
		
		if (agentTableConfiguration != null) {
			// put the agent table configuration under memento supervision
			addSubConfig(agentTableConfiguration);
		}
	}

	/**
	 * sets the deployed sensor table config.
	 * @param deployedSensorTableConfiguration the config
	 */
	private void setDeployedSensorTableConfiguration(
			final DeployedSensorTableConfig deployedSensorTableConfiguration) {
		DeployedSensorTableConfig oldConfiguration = this.deployedSensorTableConfig;
		if (oldConfiguration != null) {
			removeSubConfig(oldConfiguration);
		}
		
		this.deployedSensorTableConfig = deployedSensorTableConfiguration;
		
		if (deployedSensorTableConfiguration != null) {
			// put the deployed sensor table configuration under memento supervision
			addSubConfig(deployedSensorTableConfiguration);
		}
	}

	/**
	 * get the table configuration. The configuration will be instantiated if missing.
	 * 
	 * @return a agent table configuration
	 */
	public AgentTableConfig getAgentTableConfiguration() {
		// Lazy creation goes through the setter, so the new config is registered as a sub-config.
		if (this.agentTableConfig == null) {
			setAgentTableConfiguration(new AgentTableConfig());
		}
		
		return agentTableConfig;
	}

	/**
	 * get the table configuration. The configuration will be instantiated if missing.
	 * 
	 * @return a deployed sensor table configuration
	 */
	public DeployedSensorTableConfig getDeployedSensorTableConfig() {
		if (this.deployedSensorTableConfig == null) {
			setDeployedSensorTableConfiguration(new DeployedSensorTableConfig());
		}
		
		return deployedSensorTableConfig;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.scheduling.SchedulesDataModelConfig#saveState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface)
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		
		// The order is significant. restoreValidatedState reads the table mementos back by
		// position, agent table first and deployed sensors second.
		memento.addChild(mementoCache.saveObjectState(getAgentTableConfiguration()));
		memento.addChild(mementoCache.saveObjectState(getDeployedSensorTableConfig()));
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface#
	 * restoreValidatedState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, 
	 * com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface)
	 */
	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface statefulObjectCache) {
		
		super.restoreValidatedState(memento, statefulObjectCache);
		
		// restoreObjectState receives the current (possibly newly created) config as the instance
		// to restore into.
		MementoInterface[] tableMementos = memento.getChildren("table");
		
		// With fewer than two table mementos, both configs are reset to fresh defaults, even if
		// one memento was present. Mementos beyond the second are ignored.
		if (tableMementos.length >= 2) {
			setAgentTableConfiguration(statefulObjectCache.restoreObjectState(
					tableMementos[0], getAgentTableConfiguration()));
			setDeployedSensorTableConfiguration(statefulObjectCache.restoreObjectState(
					tableMementos[1], getDeployedSensorTableConfig()));
		}
		else {
			setAgentTableConfiguration(new AgentTableConfig());
			setDeployedSensorTableConfiguration(new DeployedSensorTableConfig());
		}
	}

}
