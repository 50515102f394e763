package com.dynatrace.diagnostics.sdk.uem;

/**
 * The experience zone of a user action or visit. Each zone contributes to the Apdex score as the
 * Apdex definition gives: satisfied 1, tolerating 0.5, frustrated 0. A zone that is not known
 * contributes 0.
 * <br>
 * Stored and sent by ordinal, so the order must not change.
 */
public enum Zone {

	UNKNOWN("unknown", 0.0),
	SATISFIED("satisfied", 1.0),
	TOLERATING("tolerating", 0.5),
	FRUSTRATED("frustrated", 0.0);

	private final String idString;
	private final double apdex;

	private Zone(String idString, double apdex) {
		this.idString = idString;
		this.apdex = apdex;
	}

	/**
	 * @return the id under which the zone is booked and exported
	 */
	public String getIDString() {
		return idString;
	}

	/**
	 * @return the name shown for the zone: its id with a capital first letter
	 */
	public String getDisplayName() {
		return Character.toUpperCase(idString.charAt(0)) + idString.substring(1);
	}

	/**
	 * @return the contribution of one action or visit in this zone to the Apdex score
	 */
	public double getApdex() {
		return apdex;
	}

	/**
	 * @return the zone with the given ordinal
	 * @throws ArrayIndexOutOfBoundsException if no zone has it
	 */
	public static Zone fromOrd(int ordinal) {
		return values()[ordinal];
	}

	/**
	 * @return the zone with the given ordinal, {@link #UNKNOWN} if no zone has it
	 */
	public static Zone fromOrdinalSave(int ordinal) {
		Zone[] values = values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : UNKNOWN;
	}
}
