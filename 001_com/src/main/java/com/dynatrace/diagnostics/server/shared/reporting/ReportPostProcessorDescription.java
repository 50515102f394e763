/*
 * Holds the id, display name, description and ReportPostProcessor of one post processor. All four
 * are set once in the constructor and read back through getters, with no validation.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

public class ReportPostProcessorDescription {
	
	private String id;
	private String name;
	private String description;

	/**
	 * Returned by getPostProcessor as the same reference, so every caller works on this one
	 * processor.
	 */
	private ReportPostProcessor postProcessor;
	
	public ReportPostProcessorDescription(String id, String name, String description, ReportPostProcessor postProcessor) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.postProcessor = postProcessor;
	}
	
	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ReportPostProcessor getPostProcessor() {
		return postProcessor;
	}
	
}
