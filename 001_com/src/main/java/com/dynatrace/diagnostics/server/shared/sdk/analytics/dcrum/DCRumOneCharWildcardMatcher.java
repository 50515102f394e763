/*
 * Handles a literal followed by ?, consuming one character before end and then requiring the
 * literal to end there. For example, "cd" on "abcdY" with end 5 returns [2].
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import java.util.Collections;
import java.util.List;

public class DCRumOneCharWildcardMatcher extends DCRumWildcardMatcher {
    DCRumOneCharWildcardMatcher(String pattern) {
        super(pattern);
    }

    @Override
    List<Integer> findMatches(char[] text, int end) {
        if (pattern.isEmpty()) {
            // An empty pattern matches everything but consumes the current position.
            return end == 0 ? EMPTY_MATCHES : Collections.singletonList(end - 1);
        }
        int start = end - 1 > 0 ? end - 1 : 0;
        return matchEndingAt(text, start);
    }
}
