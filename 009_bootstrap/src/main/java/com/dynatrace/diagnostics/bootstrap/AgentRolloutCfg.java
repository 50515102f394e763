package com.dynatrace.diagnostics.bootstrap;

import java.io.File;

/**
 * Describes one agent rollout: whether it is persisted, whether it is complete, its target
 * directory, fallback version, tech types and which agents it matches.
 */
public interface AgentRolloutCfg extends SelectiveAgentMatcher {

    /**
     * @return whether or not this rollout configuration shall be persisted
     */
    boolean storeToDisk();

    /**
     * @return {@code true} if the rollout process which is anchored in this configuration is already considered done
     */
    boolean isRolloutComplete();

    /**
     * Sets the target directory in which the rollout stores its files.
     *
     * @param targetDir
     *            the target directory
     */
    void setTargetDirectory(final File targetDir);

    /**
     * @return the fallback distribution version to use
     */
    String getFallbackVersion();

    byte getTechTypes();

}
