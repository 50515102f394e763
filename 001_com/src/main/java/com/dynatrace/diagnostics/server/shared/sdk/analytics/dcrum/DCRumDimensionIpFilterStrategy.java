package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.agent.shared.InetAddressValidator;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.net.IPAddressUtil;

import java.util.Arrays;
import java.util.Collection;

/**
 * DC-RUM filtering strategy for IP addresses.
 *
 * @see TextPattern
 */
public class DCRumDimensionIpFilterStrategy extends DCRumDimensionTextFilterStrategy {

    private static final DCRumDimensionIpFilterStrategy INSTANCE = new DCRumDimensionIpFilterStrategy();

    @Override
    public boolean matches(String value, Collection<TextPattern> checks) {

        // Text matching runs first, so the numeric comparison is only a fallback for values the
        // text patterns rejected.
        if (super.matches(value, checks)) {
            return true;
        }

        // only non-IPv4 values are compared in their numeric form
        if (value == null || InetAddressValidator.isIPv4Address(value)) {
            return false;
        }

        // only the first "matches" pattern is compared
        for (TextPattern pattern : checks) {
            // Only the first "matches" pattern is compared numerically. Later patterns and other
            // match types have no effect here.
            if (pattern.getType() == TextPattern.MatchType.matches) {
                byte[] valueAsBytes = IPAddressUtil.textToNumericFormat(value);
                // compare value and pattern as numeric addresses
                byte[] patternAsBytes = IPAddressUtil.textToNumericFormat(pattern.getText());
                return valueAsBytes != null && Arrays.equals(valueAsBytes, patternAsBytes);
            }
        }

        return false;
    }

    /**
     * The declared return type is the base class, so both strategies can be used through the same
     * getInstance signature.
     */
    public static DCRumDimensionTextFilterStrategy getInstance() {
        return INSTANCE;
    }

    private DCRumDimensionIpFilterStrategy() {
        // singleton
    }

}
