package com.dynatrace.diagnostics.sdk.types;

/**
 * What an entry of the measure picker is: a measure, a monitor, or incidents of a rule or of a
 * whole system profile.
 */
public enum ItemType {
	MEASURE, MONITOR, INCIDENT, INCIDENT_SYSTEMPROFILE
}
