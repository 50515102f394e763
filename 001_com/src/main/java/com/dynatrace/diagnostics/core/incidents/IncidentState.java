package com.dynatrace.diagnostics.core.incidents;

import org.apache.commons.lang3.StringUtils;

/**
 * Where an incident stands in its handling. Travels as its ordinal; filters name it by its external
 * id.
 */
public enum IncidentState {
	Created("created"), InProgress("inprogress"), Confirmed("confirmed");

	private final String externalId;

	private IncidentState(final String externalId) {
		this.externalId = externalId;
	}

	public String getExternalId() {
		return this.externalId;
	}

	/**
	 * Matches ignoring case; blank or unknown ids give null.
	 */
	public static IncidentState fromExternalId(final String externalId) {
		if (StringUtils.isBlank(externalId)) {
			return null;
		}
		for (final IncidentState state : IncidentState.values()) {
			if (state.externalId.equalsIgnoreCase(externalId)) {
				return state;
			}
		}
		return null;
	}

	/**
	 * Throws IndexOutOfBoundsException for an ordinal that names no state.
	 */
	public static IncidentState fromOrdinal(final int ordinal) {
		if (ordinal < 0 || ordinal >= values().length) {
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}
		return values()[ordinal];
	}
}
