/*
 * Base for records that group detail records; the grouped tests sit in a mutable list. Per-test
 * attributes have no single value for a group. Platform, package and assignees therefore come back
 * null and both status descriptions empty, while the display name is the plain name.
 */
package com.dynatrace.diagnostics.core.ci.record;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Base for records that aggregate test detail records.
 */
public abstract class BaseAggregatedTestRecord extends BaseTestRecord {

    private final List<TestDetailRecord> tests = Lists.newArrayList();

    public BaseAggregatedTestRecord(String systemProfileName, TestCategory category, String name) {
        super(systemProfileName, category, name);
    }

    @Override
    public String getPlatform() {
        return null;
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getAssigneesDescription() {
        return null;
    }

    @Override
    public String getStatusDescription() {
        return "";
    }

    @Override
    public String getPreviousStatusDescription() {
        return "";
    }

    /**
     * Returns the live list; callers add the grouped detail records to it directly.
     */
    public List<TestDetailRecord> getTests() {
        return tests;
    }

    @Override
    public String getDisplayName() {
        return this.name;
    }

}
