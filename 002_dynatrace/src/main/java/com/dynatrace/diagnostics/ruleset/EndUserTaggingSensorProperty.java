package com.dynatrace.diagnostics.ruleset;

/**
 * The settings of the servlet end user tagging sensor: how the monitoring code is injected, the
 * filter class expected to inject it, and whether the agent sends it compressed.
 */
public class EndUserTaggingSensorProperty extends SensorProperty {

	private String injectionMode = "";
	private String specificFilterClass = "";
	private boolean sendAgentCompressed;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.EndUserTaggingSensorProperty;
	}

	public String getInjectionMode() {
		return injectionMode;
	}

	public void setInjectionMode(String injectionMode) {
		this.injectionMode = injectionMode;
	}

	public String getSpecificFilterClass() {
		return specificFilterClass;
	}

	public void setSpecificFilterClass(String specificFilterClass) {
		this.specificFilterClass = specificFilterClass;
	}

	public boolean isSendAgentCompressed() {
		return sendAgentCompressed;
	}

	public void setSendAgentCompressed(boolean sendAgentCompressed) {
		this.sendAgentCompressed = sendAgentCompressed;
	}
}
