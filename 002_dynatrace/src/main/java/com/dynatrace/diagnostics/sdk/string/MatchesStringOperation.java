package com.dynatrace.diagnostics.sdk.string;

/**
 * Operation that takes a single String and returns a boolean result.
 */
interface MatchesStringOperation {
    /**
     * Package-private, so only types in this package can implement or call it.
     */
    boolean execute(String str);
}
