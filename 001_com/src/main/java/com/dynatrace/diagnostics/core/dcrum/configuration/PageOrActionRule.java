/*
 * Holds one page or action rule: a regular-expression string and an inclusion policy that decides
 * whether the rule includes.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

public class PageOrActionRule {
    private static final String INCLUSION_POLICY_INCLUDE = "include";

    public static final String TAG_REGEXP = "name";
    public static final String TAG_INCLUSION_POLICY = "inclusionPolicy";

    private final String regexp;
    private final String inclusionPolicy;

    public PageOrActionRule(String regexp, String inclusionPolicy) {
        this.regexp = regexp;
        this.inclusionPolicy = inclusionPolicy;
    }

    public String getRegexp() {
        return regexp;
    }

    /**
     * True when the policy is null or exactly "include" (case-sensitive); "exclude" or "Include"
     * both give false.
     */
    public boolean include() {
        return inclusionPolicy == null || INCLUSION_POLICY_INCLUDE.equals(inclusionPolicy);
    }
}
