/*
 * Keeps agent rollout settings in step with system profile renames. When a profile is renamed,
 * each rollout configuration held by the base configurator is given the old name and the new
 * profile's name; all other profile events are ignored.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.GlobalRolloutSetting;
import com.dynatrace.diagnostics.core.fixpack.AgentRolloutConfigurator;
import com.dynatrace.diagnostics.core.fixpack.PersistableAgentRolloutCfg;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.util.Collection;

public class ChangeAwareAgentRolloutConfigurator extends AgentRolloutConfigurator implements SystemProfileChangeListener {

	public ChangeAwareAgentRolloutConfigurator(Version version, File serverCodeDir, FixpackCenter fixpackCenter, GlobalRolloutSetting localFixpackPreferences) {
		super(version, serverCodeDir, fixpackCenter, localFixpackPreferences);
	}

	/**
	 * Synchronized so overlapping renames are applied one at a time. Raw casts view the map values
	 * as PersistableAgentRolloutCfg, and only the new profile's name is passed on.
	 */
	@Override
	public synchronized void systemProfileRenamed(String oldName, ApplicationConfig newProfile) {

		// notify all settings of the change
		for (PersistableAgentRolloutCfg s : (Collection<PersistableAgentRolloutCfg>) (Collection) getAgentRolloutCfgs().values()) {
			s.systemProfileRenamed(oldName, newProfile.getName());
		}
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig appConfig) {
		// ignore
	}
	
	@Override
	public void systemProfileRemoved(ApplicationConfig profile) {
		// ignore
	}

	@Override
	public void systemProfileActivated(ApplicationConfig appConfig) {
		// ignore
	}
	
	@Override
	public void systemProfileDeactivated(ApplicationConfig appConfig) {
		// ignore
	}

	@Override
	public void systemProfileChanged(ApplicationConfig oldConfig, ApplicationConfig newConfig) {
		// ignore
	}
	
}
