/*
 * Matches its literal only when the literal ends exactly at end, so "de" on "abcde" with end 5
 * returns [3].
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import java.util.List;

public class DCRumStrictMatcher extends DCRumWildcardMatcher {
    DCRumStrictMatcher(String pattern) {
        super(pattern);
    }

    @Override
    List<Integer> findMatches(char[] text, int end) {
        return matchEndingAt(text, end);
    }
}
