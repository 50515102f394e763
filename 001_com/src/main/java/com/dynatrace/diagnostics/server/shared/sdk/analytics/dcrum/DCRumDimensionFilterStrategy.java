package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;

import java.util.Collection;

/**
 * Strategy definition for a dimension filter that checks
 * if a given {@link TextPattern} matches a given dimension field.
 *
 * @param <T> the field type this strategy will work with
 *
 * @see DCRumFieldType#isIpAddress()
 */
interface DCRumDimensionFilterStrategy<T> {

    /**
     * Checks if the a given value will match the given configured patterns.<br>
     * Callers have to ensure that the configured patterns are really intended for
     * the field by using the same field type for the configuration of the filter term.
     *
     * @param value    the value of a dimension data object
     * @param patterns the patterns that can also be defined as to be an exclusion on the value
     * @return <code>true</code> if the given value will match the patterns, otherwise <code>false</code>
     */
    boolean matches(T value, Collection<TextPattern> patterns);
}
