package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One configuration of a system profile: its name, whether it is the active one, and the agent
 * settings of each agent group. The memento holds the settings with the key id of their group;
 * on restore the group is taken from the {@link AgentGroupProvider} the cache holds, if any.
 */
public class CoreApplicationProfileConfig implements StatefulObjectInterface {

	public static final String MEMENTO_TYPE_ID = "configuration";

	private static final String NAME_KEY = "name";
	private static final String ACTIVE_KEY = "active";
	private static final String DESCRIPTION_KEY = "description";
	private static final String SETTINGS_KEY = "agentgroupsettings";
	private static final String AGENT_GROUP_KEY = "agentgroup";

	/**
	 * The agent settings of one agent group.
	 */
	public static class AgentGroupSettingsMapping implements StatefulObjectInterface {

		private AgentGroupReference agentGroup;
		private AgentSettingsConfig settingsConfig;

		public AgentGroupSettingsMapping(AgentGroupReference agentGroup, AgentSettingsConfig settingsConfig) {
			this.agentGroup = agentGroup;
			this.settingsConfig = settingsConfig;
		}

		public AgentGroupReference getAgentGroup() {
			return agentGroup;
		}

		public void setAgentGroup(AgentGroupReference agentGroup) {
			this.agentGroup = agentGroup;
		}

		public AgentSettingsConfig getSettingsConfig() {
			return settingsConfig;
		}

		@Override
		public String getMementoTypeId() {
			return SETTINGS_KEY;
		}

		@Override
		public void saveState(MementoInterface memento, MementoCacheInterface cache) {
			if (agentGroup != null) {
				memento.putString(AGENT_GROUP_KEY, agentGroup.getKeyId());
			}
			cache.addMementoChild(memento, settingsConfig);
		}

		@Override
		public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
			String groupKey = memento.getString(AGENT_GROUP_KEY, null);
			agentGroup = null;
			if (groupKey != null) {
				AgentGroupProvider groupProvider = cache.getAttribute(AgentGroupProvider.class);
				agentGroup = groupProvider != null ? groupProvider.getAgentGroup(groupKey) : null;
				if (agentGroup == null) {
					agentGroup = new AgentGroupReference(groupKey);
				}
			}
			MementoInterface settingsMemento = memento.getChild(AgentSettingsConfig.MEMENTO_TYPE_ID);
			settingsConfig = new AgentSettingsConfig(agentGroup);
			if (settingsMemento != null) {
				settingsConfig = cache.restoreObjectState(settingsMemento, settingsConfig);
			}
		}

		/** A copy with a copy of the agent settings, for the same agent group. */
		@Override
		public AgentGroupSettingsMapping clone() {
			return new AgentGroupSettingsMapping(agentGroup, settingsConfig == null ? null : settingsConfig.clone());
		}
	}

	private String name;
	private boolean active;
	private String description = "";
	private ArrayList<AgentGroupSettingsMapping> agentGroupSettingsMappings = new ArrayList<AgentGroupSettingsMapping>();

	public CoreApplicationProfileConfig() {
	}

	public CoreApplicationProfileConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return the mappings, the list itself
	 */
	public ArrayList<AgentGroupSettingsMapping> getAgentGroupSettingsMappings() {
		return agentGroupSettingsMappings;
	}

	private static boolean sameGroup(AgentGroupReference a, AgentGroupReference b) {
		return a == b || (a != null && b != null && a.getKeyId() != null && a.getKeyId().equals(b.getKeyId()));
	}

	/**
	 * @return the settings of the agent group of the same key id, or <code>null</code>
	 */
	public AgentSettingsConfig getAgentSettingsConfig(AgentGroupReference agentGroup) {
		for (AgentGroupSettingsMapping mapping : agentGroupSettingsMappings) {
			if (sameGroup(mapping.getAgentGroup(), agentGroup)) {
				return mapping.getSettingsConfig();
			}
		}
		return null;
	}

	/**
	 * @return the settings of the agent group that holds an agent mapping of the same key id, or
	 *         <code>null</code>
	 */
	public AgentSettingsConfig getAgentSettingsConfig(AgentMappingReference agentMapping) {
		if (agentMapping == null) {
			return null;
		}
		for (AgentGroupSettingsMapping mapping : agentGroupSettingsMappings) {
			AgentGroupReference group = mapping.getAgentGroup();
			AgentGroupConfig groupConfig = group == null ? null : group.getDataObjectReadOnly();
			if (groupConfig != null && groupConfig.getAgentMappings().get(agentMapping.getKeyId()) != null) {
				return mapping.getSettingsConfig();
			}
		}
		return null;
	}

	/**
	 * Gives the agent group the settings, replacing settings it had.
	 */
	public void addAgentSettingsConfig(AgentGroupReference agentGroup, AgentSettingsConfig settingsConfig) {
		settingsConfig.setAgentGroup(agentGroup);
		for (int i = 0; i < agentGroupSettingsMappings.size(); i++) {
			if (sameGroup(agentGroupSettingsMappings.get(i).getAgentGroup(), agentGroup)) {
				agentGroupSettingsMappings.set(i, new AgentGroupSettingsMapping(agentGroup, settingsConfig));
				return;
			}
		}
		agentGroupSettingsMappings.add(new AgentGroupSettingsMapping(agentGroup, settingsConfig));
	}

	public void removeAgentSettingsConfig(AgentSettingsConfig settingsConfig) {
		for (int i = 0; i < agentGroupSettingsMappings.size(); i++) {
			if (agentGroupSettingsMappings.get(i).getSettingsConfig() == settingsConfig) {
				agentGroupSettingsMappings.remove(i);
				return;
			}
		}
	}

	public List<AgentSettingsConfig> getAgentSettingsConfigs() {
		List<AgentSettingsConfig> result = new ArrayList<AgentSettingsConfig>(agentGroupSettingsMappings.size());
		for (AgentGroupSettingsMapping mapping : agentGroupSettingsMappings) {
			result.add(mapping.getSettingsConfig());
		}
		return result;
	}

	/**
	 * @return the agent group the settings belong to, or <code>null</code>
	 */
	public AgentGroupReference getAgentGroup(AgentSettingsConfig settingsConfig) {
		for (AgentGroupSettingsMapping mapping : agentGroupSettingsMappings) {
			if (mapping.getSettingsConfig() == settingsConfig) {
				return mapping.getAgentGroup();
			}
		}
		return null;
	}

	/**
	 * Brings the sensor configurations of all agent settings in line with the given sensors,
	 * adding none enabled and disabling none.
	 */
	public void updateAllSensorRules(List<Sensor> currentRulesets) {
		updateAllSensorRules(currentRulesets, false, false);
	}

	/**
	 * Brings the sensor configurations of all agent settings in line with the given sensors.
	 */
	public void updateAllSensorRules(List<Sensor> currentRulesets, boolean addMissingRuleGroups, boolean disableUnknownRuleGroups) {
		for (AgentGroupSettingsMapping mapping : agentGroupSettingsMappings) {
			mapping.getSettingsConfig().getSensorConfigurations().updateSensorConfigurations(currentRulesets, addMissingRuleGroups,
					disableUnknownRuleGroups);
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(NAME_KEY, name);
		memento.putBoolean(ACTIVE_KEY, active);
		memento.putString(DESCRIPTION_KEY, description);
		for (AgentGroupSettingsMapping mapping : agentGroupSettingsMappings) {
			mapping.saveState(memento.createChild(SETTINGS_KEY), cache);
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		name = memento.getString(NAME_KEY, name);
		active = memento.getBoolean(ACTIVE_KEY, active);
		description = memento.getString(DESCRIPTION_KEY, "");
		MementoInterface[] children = memento.getChildren(SETTINGS_KEY);
		if (children == null || children.length == 0) {
			return;
		}
		agentGroupSettingsMappings = new ArrayList<AgentGroupSettingsMapping>(children.length);
		for (MementoInterface child : children) {
			AgentGroupSettingsMapping mapping = new AgentGroupSettingsMapping(null, null);
			mapping.restoreState(child, cache);
			agentGroupSettingsMappings.add(mapping);
		}
	}

	/**
	 * A copy with copies of all agent settings, still pointing at the same agent groups.
	 */
	@Override
	public CoreApplicationProfileConfig clone() {
		try {
			CoreApplicationProfileConfig clone = (CoreApplicationProfileConfig) super.clone();
			clone.agentGroupSettingsMappings = new ArrayList<AgentGroupSettingsMapping>(agentGroupSettingsMappings.size());
			for (AgentGroupSettingsMapping mapping : agentGroupSettingsMappings) {
				clone.agentGroupSettingsMappings.add(mapping.clone());
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
