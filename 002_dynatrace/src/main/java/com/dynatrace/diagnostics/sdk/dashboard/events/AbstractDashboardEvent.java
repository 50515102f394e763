package com.dynatrace.diagnostics.sdk.dashboard.events;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * An event of a dashboard or dashlet, with the text that tells the user what is going on and the
 * name and icon of the dashboard or dashlet it comes from.
 */
public abstract class AbstractDashboardEvent {

	private String eventDescription;

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	/** The name of the dashboard or dashlet the event comes from. */
	public abstract String getSourceName();

	/** The icon of the dashboard or dashlet the event comes from; null for none. */
	public abstract ImageReference getSourceIcon();
}
