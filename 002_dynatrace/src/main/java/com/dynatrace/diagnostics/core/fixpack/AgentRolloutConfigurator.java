package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.AgentRolloutCfg;
import com.dynatrace.diagnostics.bootstrap.AgentRolloutCfgProvider;
import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.GlobalRolloutSetting;
import com.dynatrace.diagnostics.bootstrap.LocalFixpackInfo;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.base.Optional;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the agent rollout configurations of the installed fix packs, by fix pack version; each is
 * stored as agentrolloutcfg.xml in its fix pack folder.
 */
public class AgentRolloutConfigurator implements AgentRolloutCfgProvider {

	private final FixpackCenter fixpackCenter;
	private final GlobalRolloutSetting globalRolloutSetting;
	private final Map<Version, AgentRolloutCfg> configs = new ConcurrentHashMap<Version, AgentRolloutCfg>();

	/**
	 * @param version the version of this installation
	 * @param serverCodeDir the code folder of this installation
	 * @param fixpackCenter gives the installed fix packs and their folders
	 * @param globalRolloutSetting tells whether agents are updated automatically
	 */
	public AgentRolloutConfigurator(Version version, File serverCodeDir, FixpackCenter fixpackCenter, GlobalRolloutSetting globalRolloutSetting) {
		this.fixpackCenter = fixpackCenter;
		this.globalRolloutSetting = globalRolloutSetting;
	}

	protected Map<Version, AgentRolloutCfg> getAgentRolloutCfgs() {
		return Collections.unmodifiableMap(configs);
	}

	@Override
	public boolean isAutomaticAgentUpdateEnabled() {
		return globalRolloutSetting.isAutomaticAgentUpdateEnabled();
	}

	@Override
	public Optional<AgentRolloutCfg> getRolloutCfg(Version v) {
		return Optional.fromNullable(configs.get(v));
	}

	/**
	 * Keeps the configuration for the fix pack and stores it in the fix pack folder.
	 */
	@Override
	@Deprecated
	public boolean setAgentRolloutCfg(Version v, AgentRolloutCfg cfg, File targetDir) {
		cfg.setTargetDirectory(targetDir);
		configs.put(v, cfg);
		return cfg.storeToDisk();
	}

	/**
	 * Loads the configuration of each installed fix pack from its folder; a fix pack without one
	 * gets the default (complete) rollout.
	 */
	@Override
	public void loadRolloutConfigs() {
		for (LocalFixpackInfo fixpack : fixpackCenter.getFixpacks()) {
			configs.put(Version.parseVersion(fixpack.getId()), AgentRolloutCfgMemento.loadFromFolder(fixpack.getDirectory()));
		}
	}
}
