package com.dynatrace.diagnostics.core.plugins.infrastructure;

import com.dynatrace.diagnostics.core.fixpack.AgentRolloutCfgMemento;

import java.io.File;

/**
 * A plug-in or fixpack file to deploy, under the name it is deployed by; a fixpack may come with
 * the rollout of its agent resources and whether it is activated at once.
 */
public class DeployPluginRequest {

	private final String fileName;
	private final File pluginFile;
	private final AgentRolloutCfgMemento agentRolloutCfg;
	private final boolean activation;

	public DeployPluginRequest(String fileName, File pluginFile) {
		this(fileName, pluginFile, null, false);
	}

	public DeployPluginRequest(String fileName, File pluginFile, AgentRolloutCfgMemento agentRolloutCfg, boolean activation) {
		this.fileName = fileName;
		this.pluginFile = pluginFile;
		this.agentRolloutCfg = agentRolloutCfg;
		this.activation = activation;
	}

	public String getFileName() {
		return fileName;
	}

	public File getPluginFile() {
		return pluginFile;
	}

	/**
	 * @return the rollout of the fixpack's agent resources, null if none was given
	 */
	public AgentRolloutCfgMemento getAgentRolloutCfg() {
		return agentRolloutCfg;
	}

	public boolean getActivation() {
		return activation;
	}
}
