package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import java.util.Collections;
import java.util.List;

abstract class DCRumWildcardMatcher {
    /**
     * Shared sentinel, compared by identity in DCRumWildcardFilter.
     */
    static final List<Integer> EMPTY_MATCHES = Collections.emptyList();

    protected final String pattern;

    DCRumWildcardMatcher(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Find all possible matches for the matcher. The start index of each found
     * match is returned in the resulting list.
     *
     * @param text The text to be searched for the pattern.
     * @param end Search in the text up to this index.
     * @return The list of matches.
     */
    abstract List<Integer> findMatches(char[] text, int end);

    /**
     * Tries to find a match ending at the specified index
     *
     * @param text The text to be searched for the pattern.
     * @param end The position where to start the search for a match.
     * @return The list of matches.
     */
    List<Integer> matchEndingAt(char[] text, int end) {
        // This compares pattern against text[end-len, end). With "cd" on "abcd" and end 4, it
        // returns 2. An empty pattern returns end.
        if (pattern.length() > end) {
            return EMPTY_MATCHES;
        }
        int i = end -1;
        int j = pattern.length() - 1;
        while (j >= 0) {
            if (pattern.charAt(j) == text[i]){
                i--;
                j--;
            } else {
                return EMPTY_MATCHES;
            }
        }
        return Collections.singletonList(end -  pattern.length());
    }

    String getPattern() {
        return pattern;
    }
}
