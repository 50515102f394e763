/*
 * Base for test analytics records, keyed by system profile, category and name. Each also carries
 * run counters and violation and volatility percentages that start at zero. Subclasses supply
 * platform, package, assignee and status text plus a display name. Ordering, equality and hashing
 * rest on the three key fields, and equality and hashing also include BaseRecord's own.
 */
package com.dynatrace.diagnostics.core.ci.record;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.ci.common.TestCategory;

import java.math.BigDecimal;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class BaseTestRecord extends BaseRecord {

    public final static String TESTNAME_FILTER = "tn"; //$NON-NLS-1$

    protected final String systemProfileName;

    protected final TestCategory category;
    protected final String name;
    /**
     * The counters and percentages are set from outside and take no part in ordering, equality or
     * hashing.
     */
    private int degradedRuns = 0;
    private int improvedRuns = 0;
    private int validRuns = 0;
    private int failedRuns = 0;
    private BigDecimal violationPercent = BigDecimal.ZERO;
    private BigDecimal volatilityPercent = BigDecimal.ZERO;

    public BaseTestRecord(String systemProfileName, TestCategory category, String name) {
        super();
        this.systemProfileName = systemProfileName;
        this.category = category;
        this.name = name;
    }

    /**
     * Returns false here; TestDetailRecord overrides it to return true.
     */
    public boolean isDetailRecord() {
        return false;
    }

    public abstract String getPlatform();

    public abstract String getPackageName();

    public abstract String getAssigneesDescription();

    public abstract String getStatusDescription();

    public abstract String getPreviousStatusDescription();

    public abstract String getDisplayName();

    public BigDecimal getViolationPercent() {
        return violationPercent;
    }

    public String getSystemProfileName() {
        return systemProfileName;
    }

    public void setViolationPercent(BigDecimal violationPercent) {
        this.violationPercent = violationPercent;
    }

    public int getDegradedRuns() {
        return degradedRuns;
    }

    public void setDegradedRuns(int degradedRuns) {
        this.degradedRuns = degradedRuns;
    }

    public int getImprovedRuns() {
        return improvedRuns;
    }

    public void setImprovedRuns(int improvedRuns) {
        this.improvedRuns = improvedRuns;
    }

    public int getValidRuns() {
        return validRuns;
    }

    public void setValidRuns(int validRuns) {
        this.validRuns = validRuns;
    }

    public int getFailedRuns() {
        return failedRuns;
    }

    public void setFailedRuns(int failedRuns) {
        this.failedRuns = failedRuns;
    }

    public BigDecimal getVolatilityPercent() {
        return volatilityPercent;
    }

    public void setVolatilityPercent(BigDecimal volatilityPercent) {
        this.volatilityPercent = volatilityPercent;
    }

    public String getName() {
        return name;
    }

    public TestCategory getCategory() {
        return category;
    }

    @Override
    public int compareTo(Record that) {
        if (that instanceof BaseTestRecord) {
            BaseTestRecord test = (BaseTestRecord) that;
            return new CompareToBuilder()
                    .append(this.systemProfileName, test.systemProfileName)
                    .append(this.category, test.category)
                    .append(this.name, test.name)
                    .toComparison();
        }
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class check: a TestDetailRecord and a TestCategoryRecord with equal keys are never
        // equal.
        if (getClass() != obj.getClass()) {
            return false;
        }

        BaseTestRecord that = (BaseTestRecord) obj;
        return new EqualsBuilder()
                .appendSuper(super.equals(that))
                .append(this.systemProfileName, that.systemProfileName)
                .append(this.category, that.category)
                .append(this.name, that.name)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the category by its ordinal, so a null category throws here, whereas equals
        // tolerates null.
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(this.systemProfileName)
                .append(this.category.ordinal())
                .append(this.name)
                .build();
    }

}
