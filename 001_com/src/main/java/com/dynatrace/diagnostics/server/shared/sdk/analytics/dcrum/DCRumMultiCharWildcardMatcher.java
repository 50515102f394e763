package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the literal text in front of a '*'. It reports every place that literal can start, and the
 * next matcher must end at that start.
 */
class DCRumMultiCharWildcardMatcher extends DCRumWildcardMatcher {
    private static final Logger LOGGER = Logger.getLogger(DCRumMultiCharWildcardMatcher.class.getName());

    DCRumMultiCharWildcardMatcher(String pattern) {
        super(pattern);
    }

    @Override
    List<Integer> findMatches(char[] text, int end) {
        final List<Integer> matchesInText;
        // With "*abc" the literal is empty, so every index 0..end is a valid start (end + 1
        // entries).
        if (pattern.isEmpty()) {
            // An empty pattern matches everything
            matchesInText = New.ArrayList(end >= 0 ? end : 0);
            for (int i = 0; i <= end; i++) {
                matchesInText.add(i);
            }
        } else {
            matchesInText = findMatchesWithShifts(text, end);
        }
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(TextUtils.merge("Found for text ''{0}'' and pattern ''{1}'' matches at indices ''{2}''", new String(text, 0, end), pattern, matchesInText));
        }
        return matchesInText;
    }

    /**
     * Finds every full occurrence of the pattern inside text[0, end) by comparing right to left
     * and skipping by each character's last index in the pattern.
     */
    List<Integer> findMatchesWithShifts(char[] text, int end) {
        final int estimatedMatches = estimateCapacity(end);
        final List<Integer> matchesInText = new ArrayList<Integer>(estimatedMatches);

        final Map<Character,Integer> shifts = buildLastIndexMap(pattern);
        int i = 0;
        final int n = end;
        final int m = pattern.length();
        // The loop condition keeps i + j below n, so only occurrences lying fully before end are
        // reported.
        while (i + (m - 1) < n) {
            for (int j = m - 1; j >= 0; j--) {
                final int ij = i + j; // shorthand for (i+j)
                final char textChar = text[ij];
                final char patChar = pattern.charAt(j);
                if (ij >= n) {
                    break;
                } else if (textChar != patChar) {
                    final Integer lastIndexInPattern = shifts.get(textChar);
                    if (lastIndexInPattern == null) {
                        // Skip to first char after current pattern position in text, as the pattern cannot match before it
                        i = ij  + 1;
                        break;
                    } else {
                        // Skip to the next index in the text where the text char and the suffix of the pattern match
                        final int shift = ij - (i + lastIndexInPattern);
                        // Always shift by at least one position to ensure that we make progress
                        // in case a shift of 0 is calculated regardless of the prior checks.
                        i += shift > 0 ? shift : 1;
                        break;
                    }
                } else if (j == 0) {
                    // Match at position i. Shift by one to get to the next potential match.
                    matchesInText.add(i);
                    // After this, j-- ends the for loop, and scanning resumes at the new i.
                    i += 1;
                }
            }
        }
        // Returns the shared sentinel so DCRumWildcardFilter can detect "no match" by identity.
        return matchesInText.isEmpty() ? EMPTY_MATCHES : matchesInText;
    }

    private int estimateCapacity(int end) {
        // For example, end 10 and pattern length 3 give a capacity of 4.
        return pattern.length() == 0 ? 1 : ((end / pattern.length()) + 1);
    }

    private static Map<Character,Integer> buildLastIndexMap(String pattern) {
        // The capacity equals the pattern length with load factor 1, so the map does not grow
        // while filling.
        final Map<Character, Integer> shifts = new HashMap<Character,Integer>(pattern.length(), 1f);
        // Scanning backwards and keeping the first entry seen stores each char's last index.
        for (int i = pattern.length() - 1; i >= 0; i--) {
            final char c = pattern.charAt(i);
            if (!shifts.containsKey(c)) {
                shifts.put(c, i);
            }
        }
        return shifts;
    }
}
