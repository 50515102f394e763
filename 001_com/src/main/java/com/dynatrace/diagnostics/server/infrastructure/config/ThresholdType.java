/*
 * Lists the four host threshold kinds, each carrying a lowercase tag name.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

public enum ThresholdType {
	Cpu("cpu"),
	Disk("disk"), 
	Memory("memory"),
	Network("network"); 

	private String tagName;

	private ThresholdType(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}
}
