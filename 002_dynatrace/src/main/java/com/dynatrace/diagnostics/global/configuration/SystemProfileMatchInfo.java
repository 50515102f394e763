package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

/**
 * Which system profile, profile configuration, agent group and agent mapping an agent was
 * matched to, and the sequence number the system gave the profile for this agent (-1 while it
 * has none).
 */
public class SystemProfileMatchInfo {

	private CoreApplicationConfig<? extends CoreApplicationProfileConfig> systemProfile;
	private CoreApplicationProfileConfig configuration;
	private AgentGroupReference agentGroup;
	private AgentMappingReference agentMapping;
	private int internalSystemSequenceNumber = -1;

	public CoreApplicationConfig<? extends CoreApplicationProfileConfig> getSystemProfile() {
		return systemProfile;
	}

	public void setSystemProfile(CoreApplicationConfig<? extends CoreApplicationProfileConfig> systemProfile) {
		this.systemProfile = systemProfile;
	}

	public CoreApplicationProfileConfig getConfiguration() {
		return configuration;
	}

	public void setConfiguration(CoreApplicationProfileConfig configuration) {
		this.configuration = configuration;
	}

	public AgentGroupReference getAgentGroup() {
		return agentGroup;
	}

	public void setAgentGroup(AgentGroupReference agentGroup) {
		this.agentGroup = agentGroup;
	}

	public AgentMappingReference getAgentMapping() {
		return agentMapping;
	}

	public void setAgentMapping(AgentMappingReference agentMapping) {
		this.agentMapping = agentMapping;
	}

	public String getSystemProfileName() {
		return systemProfile == null ? null : systemProfile.getName();
	}

	public String getConfigurationName() {
		return configuration == null ? null : configuration.getName();
	}

	public String getAgentGroupId() {
		return agentGroup == null ? null : agentGroup.getKeyId();
	}

	public String getAgentMappingId() {
		return agentMapping == null ? null : agentMapping.getKeyId();
	}

	public int getInternalSystemSequenceNumber() {
		return internalSystemSequenceNumber;
	}

	public void setInternalSystemSequenceNumber(int internalSystemSequenceNumber) {
		this.internalSystemSequenceNumber = internalSystemSequenceNumber;
	}

	public boolean hasValidSystemSequenceNumber() {
		return internalSystemSequenceNumber >= 0;
	}

	/**
	 * @return <code>true</code> if the agent fell to no system profile or to the default one
	 */
	public boolean isDefaultProfile() {
		return systemProfile == null || BaseConstants.DEFAULT_SYSTEM_PROFILE_NAME.equals(systemProfile.getName());
	}

	/**
	 * Follows a change of the matched system profile: the new profile's active configuration, and
	 * its agent group and mapping of the same key ids, replace the old ones. Changes of other
	 * profiles are ignored.
	 */
	public void systemProfileChanged(CoreApplicationConfig<? extends CoreApplicationProfileConfig> oldConfig,
			CoreApplicationConfig<? extends CoreApplicationProfileConfig> newConfig) {
		if (newConfig == null || systemProfile == null
				|| !(systemProfile == oldConfig || (oldConfig != null && systemProfile.getName() != null && systemProfile.getName().equals(oldConfig.getName())))) {
			return;
		}
		systemProfile = newConfig;
		configuration = newConfig.getActiveProfileConfig();
		if (agentGroup == null) {
			return;
		}
		AgentGroupReference newGroup = newConfig.getAgentGroup(agentGroup.getKeyId());
		if (newGroup == null) {
			return;
		}
		agentGroup = newGroup;
		AgentGroupConfig groupConfig = newGroup.getDataObjectReadOnly();
		if (agentMapping != null && groupConfig != null) {
			AgentMappingReference newMapping = groupConfig.getAgentMappings().get(agentMapping.getKeyId());
			if (newMapping != null) {
				agentMapping = newMapping;
			}
		}
	}
}
