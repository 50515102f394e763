package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.layout.AgentVisualizationConfig;
import com.dynatrace.diagnostics.layout.SystemVisualData;
import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;

import java.util.Collection;
import java.util.List;

/**
 * Static helpers that map live agents onto agent instance models in an area, creating temporary
 * models where none fits.
 */
public class AgentModelMatcher {

	/**
	 * Builds an unconfigured temporary model from the agent's name and host, with an empty alias.
	 */
	static AgentInstanceModel createTemporaryAgentInstanceModel(AgentInfo agentInfo, Rectangle bounds, SystemVisualData systemVisualData) {
		AgentInstanceConfig agentInstanceConfig = new AgentInstanceConfig();
		agentInstanceConfig.setAgentName(agentInfo.getName());
		agentInstanceConfig.setHostName(agentInfo.getHost());
		AgentInstanceModel agentInstanceModel = new AgentInstanceModel(agentInstanceConfig, agentInfo.getAgentGroupId(), "", bounds, systemVisualData);
		agentInstanceModel.setTemporary(true);
		agentInstanceModel.setConfigured(false);
		return agentInstanceModel;
	}

	/**
	 * Builds a configured temporary model that reuses an existing model's matcher config and
	 * alias.
	 */
	static AgentInstanceModel createTemporaryAgentInstanceModel(
			AgentInfo agentInfo,
			AgentInstanceConfig agentMatcher, String agentAlias,
			Rectangle bounds, SystemVisualData systemVisualData) {
		AgentInstanceModel agentInstanceModel = new AgentInstanceModel(
				agentMatcher, agentInfo.getAgentGroupId(), agentAlias, bounds, systemVisualData);
		agentInstanceModel.setTemporary(true);
		agentInstanceModel.setConfigured(true);
		return agentInstanceModel;
	}

	/**
	 * A non-temporary model wins at once if its group id and alias equal the agent's group id and
	 * mapping id. A null mapping id never matches one. The first temporary model seen is kept only
	 * as a fallback. With checkAlreadyMapped, mapped models are skipped.
	 */
	static AgentInstanceModel findBestMatchingModelForAgent(AgentInfo info,
			Collection<AgentInstanceModel> agentInstanceModels,
			boolean checkAlreadyMapped) {

		AgentInstanceModel match = null;
		for (AgentInstanceModel model : agentInstanceModels) {
			if (checkAlreadyMapped && model.isPhysicalMapped()) {
				continue;
			}
			// a temporary model is only kept as fallback if nothing better is found
			if (model.isTemporary()) {
				if (match == null) {
					match = model;
				}
				continue;
			}
			if (info.getAgentGroupId().equals(model.getAgentGroupId())
					&& (info.getAgentMappingId() != null)
					&& info.getAgentMappingId().equals(model.getAgentAlias())) {
				match = model;
				break;
			}
		}
		return match;
	}

	/**
	 * Always adds a new temporary model. A passed model only supplies config and alias. The new
	 * model goes into the area's group with the same group id, or into the area itself if there is
	 * none.
	 */
	static void addAgentToBestMatchingGroup(
			AgentInstanceModel agentInstanceModel, AgentInfo agentInfo,
			SystemVisualData systemVisualData,
			AreaModel areaModel, int additionalModelsCreated) {
		// we need to lookup the position and size from the system visual data if possible,
		// otherwise we create new bounds.
		Rectangle bounds = systemVisualData.getBoundsForAgent(agentInfo.getAgentGroupId(), agentInfo.getInstanceName(false) + "-" + additionalModelsCreated);
		if (bounds == null) {
			bounds = SystemVisualData.newBounds();
			systemVisualData.setBoundsForAgent(agentInfo.getAgentGroupId(), agentInfo.getInstanceName(false) + "-" + additionalModelsCreated, bounds);
		}

		if (agentInstanceModel == null) {
			agentInstanceModel = createTemporaryAgentInstanceModel(agentInfo, bounds, systemVisualData);
			areaModel.addChild(agentInstanceModel);
		} else {
			agentInstanceModel = createTemporaryAgentInstanceModel(
					agentInfo, (AgentInstanceConfig) agentInstanceModel.getAgentMatcher(),
					agentInstanceModel.getAgentAlias(), bounds, systemVisualData);
			boolean found = false;
			for (SystemModel model : areaModel.getChildren()) {
				if (model instanceof AgentGroupModel
						&& agentInstanceModel.getAgentGroupId().equals(((AgentGroupModel) model).getAgentGroupId())) {
					model.addChild(agentInstanceModel);
					found = true;
					break;
				}
			}
			if (!found) {
				areaModel.addChild(agentInstanceModel);
			}
		}
	}

	/**
	 * Returns false on every path shown, including a null area.
	 */
	static boolean createPhysicalMappings(Collection<AgentInfo> agents,
			AreaModel areaModel, AgentVisualizationConfig agentVisualizationConfig, SystemPartFactory systemPartFactory, boolean isRealtime) {
		if (areaModel == null) {
			return false;
		}

		// store the current agent instances for later and reset the models
		List<AgentInstanceModel> agentInstanceModels = areaModel
				.getAllAgentInstanceModels();
		// Every mapping is released first, so the first search below sees all existing models as
		// free.
		for (AgentInstanceModel model : agentInstanceModels) {
			model.releasePhysicalMapping();
		}

		int additionalModelsCreated = 0;
		for (AgentInfo agentInfo : agents) {
			AgentInstanceModel match = null;

			if (!agentInfo.isAgentConfigured()) {
				continue;
			}

			// find the best "matching" model for our Agent
			match = findBestMatchingModelForAgent(agentInfo,
					agentInstanceModels, true);

			// did we find a match?
			if (match == null) {
				// retry, this time also considering models that are already mapped
				match = findBestMatchingModelForAgent(agentInfo,
						agentInstanceModels, false);
				// The counter is raised before the key is built, so the first extra model gets
				// suffix 1. It counts across all agents in this call, so keys depend on the order
				// of the agents.
				additionalModelsCreated += 1;

				// we need to lookup the position and size from the system visual data if possible,
				// otherwise we create new bounds.
				SystemVisualData systemVisualData = agentVisualizationConfig.getVisualData();
				Rectangle bounds = systemVisualData.getBoundsForAgent(agentInfo.getAgentGroupId(), agentInfo.getInstanceName(false) + "-" + additionalModelsCreated);
				if (bounds == null) {
					bounds = SystemVisualData.newBounds();
					systemVisualData.setBoundsForAgent(agentInfo.getAgentGroupId(), agentInfo.getInstanceName(false) + "-" + additionalModelsCreated, bounds);
				}
				// create an additional temporary model, based on the found model if there is one
				if (match == null) {
					match = createTemporaryAgentInstanceModel(agentInfo, bounds, systemVisualData);
				} else {
					match = createTemporaryAgentInstanceModel(
							agentInfo, (AgentInstanceConfig) match.getAgentMatcher(),
							match.getAgentAlias(), bounds, systemVisualData);
				}
				// add the new model to the agent group it belongs to, or to the area if there is none
				boolean found = false;
				for (SystemModel systemModel : areaModel.getChildren()) {
					if (systemModel instanceof AgentGroupModel) {
						AgentGroupModel agentGroupModel = (AgentGroupModel) systemModel;
						if (agentGroupModel.getAgentGroupId().equals(
								agentInfo.getAgentGroupId())
								&& (agentInfo.getAgentMappingId() != null)
								&& agentInfo.getAgentMappingId().equals(
										match.getAgentAlias())) {
							agentGroupModel.addChild(match);
							found = true;
							break;
						}
					}
				}
				if (!found) {
					areaModel.addChild(match);
				}
			}
			// we found or created a match, now create the physical interface
			match.createPhysicalMapping(agentInfo, isRealtime);
			// apply the configured label font size and symbol size
			match.setAgentLabelFontSize(agentVisualizationConfig
					.getAgentLabelFontSize());
			match.setAgentSymbolSize(agentVisualizationConfig
					.getAgentSymbolImageSize());
			match.refreshVisuals(); // we obviously have to refresh the new
									// Agent and its contents
		}

		// cleanup all temporary models
		List<AgentInstanceModel> temporaryAgentInstanceModels = areaModel
				.getAllTemporaryAgentInstanceModels();
		// Temporary models left without an agent are disposed and removed from their parent.
		for (AgentInstanceModel model : temporaryAgentInstanceModels) {
			if (model.isPhysicalMapped() == false) {
				model.dispose();
				// remove the temporary model since we found no match to an
				// agent at this stage after all
				model.getParent().removeChild(model, systemPartFactory);
			}
		}
		// all null since we create strong references before
		agentInstanceModels = null;
		temporaryAgentInstanceModels = null;

		if (!isRealtime) {
			return false;
		}

		return false;
	}

}
