package com.dynatrace.diagnostics.types.purepath;

/**
 * Why a PurePath is marked corrupted. Stored by its id.
 */
public enum PurePathCorruptionReason {
	UNKNOWN(0),
	CORRUPTED_NODE(1),
	INVALID_TIMESTAMP_ON_NODE(2),
	MISSING_EVENT(3),
	AGENT_SKIPPED_EVENT(4),
	STALLED_GLOBAL_AGENT_TIME(5),
	ENTRY_POINT_AGENT_NOT_AVAILABLE_AFTER_TIMEOUT(6),
	UNKNOWN_METHODS_AFTER_TIMEOUT(7),
	MAX_PAGE_ACTION_DURATION_EXCEEDED(8);

	private final byte id;

	PurePathCorruptionReason(int id) {
		this.id = (byte) id;
	}

	public byte getId() {
		return id;
	}

	/**
	 * @return the reason with the given id, {@link #UNKNOWN} for an unknown id
	 */
	public static PurePathCorruptionReason fromId(int id) {
		for (PurePathCorruptionReason reason : values()) {
			if (reason.id == id) {
				return reason;
			}
		}
		return UNKNOWN;
	}
}
