package com.dynatrace.diagnostics.bootstrap;

import java.util.Collection;
import java.util.Date;

/**
 * A fixpack: an update of the installed version with its fixes and activation state.
 */
public interface FixpackInfo extends UpdateInfo, Comparable<FixpackInfo> {

	boolean isFixpackInUse();

	Collection<FixDescription> getFixes();

	boolean addAllFixes(Collection<FixDescription> fixesToAdd);

	/**
	 * @return the name of the folder of the fixpack ("update_" and its id)
	 */
	String getFolderName();

	boolean isBundleTargetAffected(FixpackBundleTarget bundleTarget);

	boolean isFixpackIgnored();

	Date getCreationDate();

	Date getActivationDate();

	boolean activate(long time, String username);

	boolean deactive();

	AgentRolloutCfg getAgentRolloutCfg();

	/**
	 * @return whether the agent rollout of this fixpack is complete; false without rollout configuration
	 */
	default boolean isRolloutComplete() {
		AgentRolloutCfg cfg = getAgentRolloutCfg();
		return cfg != null && cfg.isRolloutComplete();
	}
}
