/*
 * Aggregated record for a whole test category. It is named after the category's display name and
 * holds its package records in a live list. A null category throws in the constructor.
 */
package com.dynatrace.diagnostics.core.ci.record;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.google.common.collect.Lists;

import java.util.List;

public class TestCategoryRecord extends BaseAggregatedTestRecord {

    private final List<TestPackageRecord> packages = Lists.newArrayList();

    public TestCategoryRecord(String systemProfileName, TestCategory category) {
        super(systemProfileName, category, category.getDisplayName());
    }

    public List<TestPackageRecord> getPackages() {
        return packages;
    }

}
