package com.dynatrace.diagnostics.global;

import java.util.Map;

/**
 * The process configs of all infrastructure hosts: for each host address, the joined process
 * patterns that apply to it (its own or those of its host group).
 */
public class ProcessConfigPayload {

	private final Map<String, String> processConfigs;

	public ProcessConfigPayload(Map<String, String> processConfigs) {
		this.processConfigs = processConfigs;
	}

	public Map<String, String> getProcessConfigs() {
		return processConfigs;
	}
}
