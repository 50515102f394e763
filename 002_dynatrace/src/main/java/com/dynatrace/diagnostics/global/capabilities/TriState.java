package com.dynatrace.diagnostics.global.capabilities;

/**
 * Setting of a flag: decided automatically, forced on or forced off. The byte form is the
 * ordinal.
 */
public enum TriState {
	AUTOMATIC,
	FORCE_ON,
	FORCE_OFF;

	private static final TriState[] VALUES = values();

	public byte toByte() {
		return (byte) ordinal();
	}

	/**
	 * The state of the byte form, {@link #AUTOMATIC} for an unknown byte.
	 */
	public static TriState fromByte(byte value) {
		if (value < 0 || value >= VALUES.length) {
			return AUTOMATIC;
		}
		return VALUES[value];
	}

	/**
	 * The state of a name or of a byte form written as text, {@link #AUTOMATIC} if neither fits.
	 */
	public static TriState fromString(String value) {
		if (value == null) {
			return AUTOMATIC;
		}
		String trimmed = value.trim();
		for (TriState state : VALUES) {
			if (state.name().equalsIgnoreCase(trimmed)) {
				return state;
			}
		}
		try {
			return fromByte(Byte.parseByte(trimmed));
		} catch (NumberFormatException e) {
			return AUTOMATIC;
		}
	}
}
