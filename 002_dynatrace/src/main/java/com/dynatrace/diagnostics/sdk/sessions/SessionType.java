package com.dynatrace.diagnostics.sdk.sessions;

/**
 * Kinds of session references: the live session of a system profile, a stored session, a
 * session on the server, or a reference whose kind is not known yet.
 * <br>
 * The ordinal travels in requests ({@link #fromOrd(int)}): new constants go at the end.
 */
public enum SessionType {
	live,
	stored,
	server,
	untyped;

	private static final SessionType[] VALUES = values();

	/**
	 * The name a session of this type is written with in texts, e.g. "live" in "live:profile".
	 */
	public String getExternalId() {
		return name();
	}

	/**
	 * The type of the given ordinal, {@link #untyped} for an ordinal out of range.
	 */
	public static SessionType fromOrd(int ordinal) {
		if (ordinal < 0 || ordinal >= VALUES.length) {
			return untyped;
		}
		return VALUES[ordinal];
	}
}
