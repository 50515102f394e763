/*
 * Holds one shared zone-with-reason constant for each VisitZoneReason. Each constant takes its
 * zone from the reason it wraps.
 */
package com.dynatrace.diagnostics.sdk.uem;

/**
 * The zones with reason a visit can be classified into.
 */
public final class VisitZoneReasons {

	public static final VisitZoneWithReason UNKNOWN = new VisitZoneWithReason(VisitZoneReason.UNKNOWN_UNKNOWN);
	public static final VisitZoneWithReason SATISFIED = new VisitZoneWithReason(VisitZoneReason.SATISFIED);
	/**
	 * Its zone is FRUSTRATED, so toString gives "FRUSTRATED (Crash in last action)".
	 */
	public static final VisitZoneWithReason FRUSTRATED_DUE_TO_CRASH_IN_LAST_ACTION = new VisitZoneWithReason(VisitZoneReason.FRUSTRATED_CRASH_IN_LAST_ACTION);
	public static final VisitZoneWithReason FRUSTRATED_DUE_TO_ERROR_IN_LAST_ACTION = new VisitZoneWithReason(VisitZoneReason.FRUSTRATED_ERROR_IN_LAST_ACTION);
	public static final VisitZoneWithReason FRUSTRATED_LAST_ACTION_WAS_FRUSTRATED = new VisitZoneWithReason(VisitZoneReason.FRUSTRATED_LAST_ACTION_FRUSTRATED);
	public static final VisitZoneWithReason FRUSTRATED_HALF_OF_ACTIONS_WERE_FRUSTRATED = new VisitZoneWithReason(VisitZoneReason.FRUSTRATED_TOO_MANY_ACTIONS_FRUSTRATED);
	public static final VisitZoneWithReason TOLERATING_THERE_ARE_FAILED_ACTIONS = new VisitZoneWithReason(VisitZoneReason.TOLERATING_FAILED_ACTIONS);
	public static final VisitZoneWithReason TOLERATING_LESS_THAN_HALF_SATISFIED = new VisitZoneWithReason(VisitZoneReason.TOLERATING_TOO_FEW_ACTIONS_SATISFIED);

	/**
	 * Not instantiable; the class only holds the constants.
	 */
	private VisitZoneReasons() {
	}
}
