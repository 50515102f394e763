package com.dynatrace.diagnostics.bootstrap;

import java.io.File;

/**
 * Configuration for a FixPack rollout on Agents. Note that this configuration
 * is specific to a FixPack, that means, the rollout rules specified in this
 * configurations belong to the same and single FixPack.
 * 
 */
public interface AgentRolloutCfg extends SelectiveAgentMatcher {

	/**
	 * @return true if this rollout configuration shall be persisted to the
	 *         disk.
	 */
	boolean storeToDisk();
	
	/**
	 * Until this is true, AbstractFixpackInfo refuses agents whose bootstrap is below 6.0.0.0.
	 */
	boolean isRolloutComplete();
	
	void setTargetDirectory(final File targetDir);
	
	String getFallbackVersion();
	
}
