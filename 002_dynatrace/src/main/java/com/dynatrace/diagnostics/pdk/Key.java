package com.dynatrace.diagnostics.pdk;

/**
 * Identifies an incident.
 */
public interface Key {

	String getUUID();
}
