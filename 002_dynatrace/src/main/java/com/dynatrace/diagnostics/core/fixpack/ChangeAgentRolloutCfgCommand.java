/*
 * Stores a new agent rollout configuration on the fixpack that matches this command's version,
 * using the FixpackCenter. executeCommand parses the version string and gets the fixpack entry
 * from the center. It then hands that entry the configuration and turns the boolean outcome into a
 * success or failure UpdateResult for the system profile. No restart is requested.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.AgentRolloutCfg;
import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.LocalFixpackInfo;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Objects;

public class ChangeAgentRolloutCfgCommand extends AbstractInstallationChangeCommand {

	private AgentRolloutCfg agentRolloutCfg;

	ChangeAgentRolloutCfgCommand(final String updateVersion, final AgentRolloutCfg agentRolloutCfg) {
		super(updateVersion, ChangeType.CHANGE_AGENTROLLOUT_CFG, UpdateType.FIXPACK);
		
		// The configuration is required: a null argument throws NullPointerException here, so
		// executeCommand and toString can use it without checks.
		this.agentRolloutCfg = Objects.requireNonNull(agentRolloutCfg);
	}

	public AgentRolloutCfg getAgentRolloutCfg() {
		return agentRolloutCfg;
	}

	@Override
	public String toString() {
		return "ChangeAgentRolloutCfgCommand [agentRolloutCfg=" + agentRolloutCfg + ", getChangeType()=" + getChangeType()
				+ ", getUpdateVersion()=" + getUpdateVersion() + ", getUpdateType()=" + getUpdateType() + "]";
	}

	@Override
	public UpdateResult executeCommand(final String sysProfileName, final FixpackCenter fpCtr) {
		// The center's result is cast to LocalFixpackInfo because setAgentRolloutCfg is called on
		// that type.
		final LocalFixpackInfo fpInfo = (LocalFixpackInfo) fpCtr.getAndCreateUpdate(UpdateType.FIXPACK,
				VersionAdapter.parseVersion(getUpdateVersion()).toOsgiVersion());
		
		// If the fixpack entry returns false, the failure message is merged with the configuration
		// it rejected.
		if (fpInfo.setAgentRolloutCfg(agentRolloutCfg)) {
			return createSuccessfulUpdateResult(sysProfileName);
		} else {
			return GenericUpdateResult.createUpdateFailedResult(sysProfileName, 
				TextUtils.merge(InstallationChangeCommandMessages.ChangeAgentRolloutCfgCommand_FAILED_TO_APPLY_ROLLOUT_CFG, agentRolloutCfg));
		}
	}

	@Override
	public boolean isRestartRequired() {
		return false;
	}

}
