package com.dynatrace.diagnostics.types.purepath;

/**
 * How a measure subscription came to be: defined by a user or subscribed automatically. Stored by
 * its ordinal.
 */
public enum SubscriptionType {
	userdefined, autosubscription;

	public static SubscriptionType fromOrd(int ord) {
		return values()[ord];
	}
}
