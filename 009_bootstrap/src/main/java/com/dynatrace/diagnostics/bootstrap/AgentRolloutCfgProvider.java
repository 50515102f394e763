/*
 * Looks up an agent rollout configuration per version as a Guava Optional that may be absent,
 * alongside the global rollout settings and a step that loads the configurations.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.base.Optional;

import java.io.File;

public interface AgentRolloutCfgProvider extends GlobalRolloutSetting {

    Optional<AgentRolloutCfg> getRolloutCfg(Version v);

    @Deprecated
    boolean setAgentRolloutCfg(Version v, AgentRolloutCfg cfg, File targetDir);

    void loadRolloutConfigs();

}
