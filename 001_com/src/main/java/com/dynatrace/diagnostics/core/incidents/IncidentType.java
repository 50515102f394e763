package com.dynatrace.diagnostics.core.incidents;

/**
 * What raised an incident. Travels as its ordinal, so the order is part of the stored data.
 */
public enum IncidentType {
	Threshold, Baseline, CI, Server, License, Protocol, AgentConnect, AgentShutdown, AgentsAvailable, SystemProfileChanged;

	/**
	 * Throws IndexOutOfBoundsException for an ordinal that names no type.
	 */
	public static IncidentType fromOrd(final int ordinal) {
		if (ordinal < 0 || ordinal >= values().length) {
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}
		return values()[ordinal];
	}
}
