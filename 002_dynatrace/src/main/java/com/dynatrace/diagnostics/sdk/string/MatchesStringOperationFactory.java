package com.dynatrace.diagnostics.sdk.string;

/**
 * Creates an optimized {@link MatchesStringOperation} for a regular expression, or null if it cannot.
 */
interface MatchesStringOperationFactory {

	MatchesStringOperation createInstance(String regEx);
}
