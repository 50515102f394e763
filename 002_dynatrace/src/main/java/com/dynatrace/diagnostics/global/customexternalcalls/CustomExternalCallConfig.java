package com.dynatrace.diagnostics.global.customexternalcalls;

import java.util.Objects;

/**
 * How calls of a method rule that leave the monitored application are shown: the group (tier)
 * they are put in and the pattern of the instance name, both empty by default.
 */
public class CustomExternalCallConfig {

	private String groupName = "";
	private String instanceName = "";

	public CustomExternalCallConfig() {
	}

	public CustomExternalCallConfig(String groupName, String instanceName) {
		this.groupName = groupName;
		this.instanceName = instanceName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CustomExternalCallConfig)) {
			return false;
		}
		CustomExternalCallConfig other = (CustomExternalCallConfig) obj;
		return Objects.equals(groupName, other.groupName) && Objects.equals(instanceName, other.instanceName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(groupName, instanceName);
	}
}
