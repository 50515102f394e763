package com.dynatrace.diagnostics.sdk.uem;

/**
 * The experience zone of a visit together with the reason for it.
 */
public final class VisitZoneWithReason {

	public final Zone zone;
	public final VisitZoneReason reason;

	public VisitZoneWithReason(VisitZoneReason reason) {
		this.zone = reason.getZone();
		this.reason = reason;
	}

	@Override
	public String toString() {
		return zone + " (" + reason.getDisplayName() + ")";
	}
}
