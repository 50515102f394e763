package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.AgentRolloutCfg;

/**
 * An agent rollout configuration that is stored with its fixpack and follows renames of the
 * system profiles it names.
 */
public interface PersistableAgentRolloutCfg extends AgentRolloutCfg, FixpackActionMetaInfo {

	void systemProfileRenamed(String oldSystemProfileName, String newSystemProfileName);
}
