package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Uses {@link TextPattern}'s to check different kinds of strings by matching the given value
 * against all configured patterns.<br>
 * A matching is successful, if every {@link TextPattern} with a non-empty text matches the value.
 *
 * @see TextPattern
 */
class DCRumDimensionTextFilterStrategy implements DCRumDimensionFilterStrategy<String> {

    private static final DCRumDimensionTextFilterStrategy INSTANCE = new DCRumDimensionTextFilterStrategy();

    /**
     * {@inheritDoc}<br>
     * <br>
     * This implementation is able to use {@link TextPattern} to match a text against patterns.
     * Also valid IPv4 addresses will be checked without any modification to it.
     */
    @Override
    public boolean matches(String value, Collection<TextPattern> patterns) {
        for (TextPattern filterTextPattern : patterns) {
            // Patterns combine with AND, and a pattern with empty text never rejects. With
            // patterns "" and "abc", only "abc" decides. An empty collection matches every value,
            // including null.
            if (!filterTextPattern.matches(value) && !StringUtils.isEmpty(filterTextPattern.getText())) {
                return false;
            }
        }
        return true;
    }

    public static DCRumDimensionTextFilterStrategy getInstance() {
        return INSTANCE;
    }
}
