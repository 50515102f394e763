package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BasicFixpackInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class UpdateToFixpackInfoMapper {

	/**
	 * Loads the fixpack infos for the given endstates. For each endstate a
	 * persisted fixpack info is created and its agent resources are loaded
	 * from the "lib" folder of the fixpack directory.
	 * 
	 * @param endstates
	 *            The directory targets pointing to the fixpack directories and
	 *            providing the fixpack-Id.
	 * @param fixpackStateListener
	 *            The listener reacting to the state-changes of the fixpack.
	 * @param agentRolloutCfgProvider
	 *            Provides information on pending configurations shipped with a
	 *            fixpack.
	 * @return All loaded fixpacks - never null.
	 * @throws BootstrappingException
	 *             If the metadata of the fixpacks can't be fetched, is not
	 *             compatible or can't be validated.
	 * @throws IOException
	 * @throws ParseException
	 */
	List<LocalFixpackInfo> loadFixpacks(Collection<BasicFixpackInfo> endstates,
			LocalUpdateInfoChangeListener fixpackStateListener,
			AgentRolloutCfgProvider agentRolloutCfgProvider)
			throws BootstrappingException, IOException, ParseException {
		List<LocalFixpackInfo> result = new ArrayList<>();
		for (BasicFixpackInfo endstate : endstates) {
			PersistedFixpackInfo toAdd = new PersistedFixpackInfo(endstate,
					fixpackStateListener, agentRolloutCfgProvider);

			// Resources come from the fixpack directory's "lib" subfolder, e.g. <dir>/lib. They
			// are set before validation, so validateFixpack sees the complete info.
			Collection<AgentResBundle> agentResources = AgentResBundle
					.getAgentResesFromPath(toAdd.getDirectory().toPath()
							.resolve("lib"));
			toAdd.setAgentResources(agentResources);

			// An exception for any endstate aborts the whole load. Fixpacks built so far are
			// dropped, never returned partially.
			result.add(validateFixpack(toAdd));
		}
		return result;
	}

	/**
	 * loadFixpacks stores the returned value, not the argument. This version returns its input
	 * unchanged.
	 */
	LocalFixpackInfo validateFixpack(LocalFixpackInfo toAdd)
			throws BootstrappingException {
		//Nothing validated here.
		return toAdd;
	}

}
