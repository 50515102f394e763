package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.AgentRolloutCfg;
import com.dynatrace.diagnostics.bootstrap.AgentRolloutCfgProvider;
import com.dynatrace.diagnostics.bootstrap.LocalFixpackInfo;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the agent rollout configurations loaded from the installed fix packs.
 */
public class AgentRolloutConfigurator {

	/**
	 * Not copied; the view from getAgentRolloutCfgs follows the collection passed in.
	 */
	private final Collection<PersistableAgentRolloutCfg> configs;

	protected AgentRolloutConfigurator(Collection<PersistableAgentRolloutCfg> configs) {
		this.configs = configs;
	}

	protected Iterable<PersistableAgentRolloutCfg> getAgentRolloutCfgs() {
		return Collections.unmodifiableCollection(configs);
	}

	public static AgentRolloutConfigurator loadAgentRolloutCfgsFor(Collection<LocalFixpackInfo> installedFixPacks) {
		return new AgentRolloutConfigurator(loadConfigs(installedFixPacks));
	}

	/**
	 * Each fix pack calls back with its folder, and the loaded config is collected as a side
	 * effect. A fix pack that never calls the provider adds nothing, and equal configs from
	 * several fix packs are kept once.
	 */
	protected static Set<PersistableAgentRolloutCfg> loadConfigs(Collection<LocalFixpackInfo> installedFixPacks) {
		final HashSet<PersistableAgentRolloutCfg> configs = new HashSet<PersistableAgentRolloutCfg>();
		for (LocalFixpackInfo fixPackInfo : installedFixPacks) {
			fixPackInfo.loadAgentRolloutCfg(new AgentRolloutCfgProvider() {
				@Override
				public AgentRolloutCfg loadFromFolder(File fixpackFolder) {
					final AgentRolloutCfgMemento agentRolloutCfg = AgentRolloutCfgMemento.loadFromFolder(fixpackFolder);
					configs.add(agentRolloutCfg);
					return agentRolloutCfg;
				}
			});
		}
		return configs;
	}
}
