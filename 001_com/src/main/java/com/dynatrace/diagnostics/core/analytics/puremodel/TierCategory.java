package com.dynatrace.diagnostics.core.analytics.puremodel;

/**
 * Higher level categorization of different tier types represented as an enumeration.
 *
 */
public enum TierCategory {
	/**
	 * Every TierType belongs to exactly one category; getAllTypesInCategories groups the types by
	 * these values.
	 */
	UNKNOWN, AGENT, DATABASE, ENTRYPOINT, WEBSERVER, BROWSER, EXTERNALCALL, CUSTOM, W3CRESOURCE, MAINFRAME, MESSAGEBROKER
}
