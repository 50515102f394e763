package com.dynatrace.diagnostics.bootstrap;

import java.io.File;

/**
 * This interface is a provider for the format of AgentRolloutCfg files and tells what implementations of rollout configurations are provided
 */
public interface AgentRolloutCfgProvider {
	
	/**
	 * Create an {@link AgentRolloutCfg} from a specified source.
	 * 
	 * @param targetDirectory - Represents the directory of the fixpack.
	 * @return the {@link AgentRolloutCfg}
	 */
	AgentRolloutCfg loadFromFolder(final File targetDirectory);
	
}
