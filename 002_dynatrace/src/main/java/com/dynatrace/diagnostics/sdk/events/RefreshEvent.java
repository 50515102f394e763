package com.dynatrace.diagnostics.sdk.events;

/**
 * Asks a dashboard or dashlet to get its data again, telling what caused it and when.
 */
public class RefreshEvent {

	/** What caused a refresh. */
	public enum RefreshEventTrigger {
		/** the user asked for it */
		User,
		/** the timer of the automatic refresh, or the program by itself */
		Auto,
		/** the first refresh of a dashlet just opened */
		InitialRefresh,
		/** the data of the session were cleared */
		ClearSession
	}

	private final RefreshEventTrigger trigger;
	private final long timestamp = System.currentTimeMillis();
	private String eventDescription;
	private boolean forceExactAnalysis;
	private boolean requireDrilldownData;

	/** A refresh asked for by the user or by what the user did (an import, a deletion ...). */
	public RefreshEvent() {
		this(RefreshEventTrigger.User);
	}

	public RefreshEvent(RefreshEventTrigger trigger) {
		this.trigger = trigger;
	}

	public RefreshEventTrigger getTrigger() {
		return trigger;
	}

	public boolean isUserTriggered() {
		return trigger == RefreshEventTrigger.User;
	}

	/** When the refresh was asked for (ms since 1970). */
	public long getTimestamp() {
		return timestamp;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	/** Whether analyses must use every PurePath instead of a sample. */
	public boolean forceExactAnalysis() {
		return forceExactAnalysis;
	}

	public void setForceExactAnalysis(boolean forceExactAnalysis) {
		this.forceExactAnalysis = forceExactAnalysis;
	}

	/** Whether analyses must keep the data needed to drill down from their results. */
	public boolean isRequireDrilldownData() {
		return requireDrilldownData;
	}

	public void setRequireDrilldownData(boolean requireDrilldownData) {
		this.requireDrilldownData = requireDrilldownData;
	}
}
