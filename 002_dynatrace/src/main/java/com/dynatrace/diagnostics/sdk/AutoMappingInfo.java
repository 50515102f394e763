package com.dynatrace.diagnostics.sdk;

/**
 * Whether an agent group is a default group of the default profile, and whether it then has
 * automatic agent mappings.
 */
public class AutoMappingInfo {

	private final boolean defaultAgentGroup;
	private final boolean defaultAgentGroupWithAutoMapping;

	public AutoMappingInfo(boolean defaultAgentGroup, boolean defaultAgentGroupWithAutoMapping) {
		this.defaultAgentGroup = defaultAgentGroup;
		this.defaultAgentGroupWithAutoMapping = defaultAgentGroupWithAutoMapping;
	}

	public boolean isDefaultAgentGroup() {
		return defaultAgentGroup;
	}

	public boolean isDefaultAgentGroupWithAutoMapping() {
		return defaultAgentGroupWithAutoMapping;
	}
}
