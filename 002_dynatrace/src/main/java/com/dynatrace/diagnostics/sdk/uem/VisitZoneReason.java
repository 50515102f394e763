package com.dynatrace.diagnostics.sdk.uem;

/**
 * Why a visit is in its experience zone. Stored and sent by ordinal, so the order must not change.
 */
public enum VisitZoneReason {

	UNKNOWN_UNKNOWN(Zone.UNKNOWN, "Unknown"),
	SATISFIED(Zone.SATISFIED, "Satisfied"),
	FRUSTRATED_CRASH_IN_LAST_ACTION(Zone.FRUSTRATED, "Crash in last action"),
	FRUSTRATED_ERROR_IN_LAST_ACTION(Zone.FRUSTRATED, "Error in last action"),
	FRUSTRATED_LAST_ACTION_FRUSTRATED(Zone.FRUSTRATED, "Last action was frustrated"),
	FRUSTRATED_TOO_MANY_ACTIONS_FRUSTRATED(Zone.FRUSTRATED, "Too many frustrated actions"),
	TOLERATING_FAILED_ACTIONS(Zone.TOLERATING, "There are failed actions"),
	TOLERATING_TOO_FEW_ACTIONS_SATISFIED(Zone.TOLERATING, "Too few satisfied actions");

	private final Zone zone;
	private final String displayName;

	private VisitZoneReason(Zone zone, String displayName) {
		this.zone = zone;
		this.displayName = displayName;
	}

	/** the zone this reason puts a visit in */
	public Zone getZone() {
		return zone;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** the id under which the reason is exported: the constant's name in lower case */
	public String getIDString() {
		return name().toLowerCase(java.util.Locale.ENGLISH);
	}

	/**
	 * @throws ArrayIndexOutOfBoundsException if no reason has the ordinal
	 */
	public static VisitZoneReason fromOrd(byte ordinal) {
		return values()[ordinal];
	}

	/** The reason of the ordinal, {@link #UNKNOWN_UNKNOWN} if no reason has it. */
	public static VisitZoneReason fromOrdinalSave(byte ordinal) {
		VisitZoneReason[] values = values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : UNKNOWN_UNKNOWN;
	}
}
