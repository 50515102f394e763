package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.ErrorFileAccess;

/**
 * A fixpack installed in a folder of this installation.
 */
public interface LocalFixpackInfo extends FixpackInfo, LocalUpdateInfo {

	/**
	 * Marks the installation of the fixpack as failed, keeping the cause.
	 */
	void setInitializationFailed(Throwable throwable);

	/**
	 * @param deactivateUpdate whether the change listener is told
	 */
	boolean deactive(boolean deactivateUpdate);

	/**
	 * @return the stored failure of the installation, null if none
	 */
	ErrorFileAccess.InitializationFailure getInitializationFailure();

	/**
	 * Stores the agent rollout configuration of this fixpack through the rollout configuration
	 * provider.
	 */
	boolean setAgentRolloutCfg(AgentRolloutCfg cfg);
}
