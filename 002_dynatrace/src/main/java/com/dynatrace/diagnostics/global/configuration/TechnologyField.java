package com.dynatrace.diagnostics.global.configuration;

/**
 * Which value of its {@link Technology} an {@link ApplicationPattern} is matched against.
 */
public enum TechnologyField {
	URI(Technology.WebRequest),
	MobileAppId(Technology.Mobile),
	EntryPoint(Technology.EntryPoint),
	MessagingDestination(Technology.Messaging),
	MessagingQueueManager(Technology.Messaging);

	private final Technology technology;

	private TechnologyField(Technology technology) {
		this.technology = technology;
	}

	public Technology getTechnology() {
		return technology;
	}
}
