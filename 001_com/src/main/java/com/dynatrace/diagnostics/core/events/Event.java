/*
 * Read contract for events: a UUID identity, owning system id, integer event type, name and
 * description, plus the timeframe behaviour inherited from TimeframeAware.
 */
package com.dynatrace.diagnostics.core.events;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.TimeframeAware;

import java.util.UUID;

public interface Event extends TimeframeAware {
	public UUID getUuid();
	public String getSystemId();
	public int getEventType();
	public String getName();
	public String getDescription();

	/**
	 * Integer codes 1 to 7 for incident kinds; as interface fields they are implicitly public,
	 * static and final.
	 */
	public static final int INCIDENT_LICENSE = 1;
	public static final int INCIDENT_PROTOCOL = 2;
	public static final int INCIDENT_SERVER = 3;
	public static final int INCIDENT_AGENTS_AVAILABLE = 4;
	public static final int INCIDENT_AGENT_SHUTDOWN = 5;
	public static final int INCIDENT_AGENT_CONNECT = 6;
	public static final int INCIDENT_SYSTEM_PROFILE_CHANGED = 7;
}
