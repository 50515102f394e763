package com.dynatrace.diagnostics.sdk.dashboard.events;

/**
 * An event of a dashboard or dashlet, with the text that tells the user what is going on.
 */
public abstract class AbstractDashboardEvent {

	private String eventDescription;

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}
}
