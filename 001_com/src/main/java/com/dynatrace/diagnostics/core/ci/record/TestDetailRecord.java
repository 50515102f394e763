/*
 * Record for one test on one platform, tied to the test run record it belongs to. It adds the
 * test's id, class, package and platform, its current and previous aggregated status, and the last
 * execution's id and time. It also keeps an assignee list without duplicates, metric ids and
 * optional PurePath lookup fields. Ordering refines the base order with package, class and
 * platform, while equality adds only the test id and package name to the base keys.
 */
package com.dynatrace.diagnostics.core.ci.record;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.util.TestDetailRecordUtil;
import com.dynatrace.diagnostics.core.ci.util.TestUtil;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.core.analytics.VisitAware;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TestDetailRecord extends BaseTestRecord implements VisitAware {

    private final int testId;

    private final TestRunRecord testRunRecord;

    private final String className;
    private final String packageName;
    private final String platform;

    private TestMeasuresAggregatedStatus status;
    private TestMeasuresAggregatedStatus previousStatus;

    private int lastExecutionId;
    private long lastExecutionTimestamp;

    /**
     * Mutated through addAssignee and removeAssignee, though getAssignees also exposes the list
     * itself.
     */
    private final List<ResolvedEmailAddress> assignees;

    /**
     * These three stay null until their setters are called.
     */
    protected Integer purePathAgentId = null;
    protected Integer purePathTagId = null;
    protected String timerNamePattern = null;

    /**
     * Transient, so Java serialization leaves it out; callers fill it through getMetricIds.
     */
    private final transient Set<String> metricIds;

    public TestDetailRecord(int testId, String systemProfileName, TestCategory category, String className, String packageName, String name, String platform, TestRunRecord testRunRecord) {
        super(systemProfileName, category, name);
        this.testId = testId;

        this.testRunRecord = testRunRecord;

        this.className = className;
        this.packageName = packageName;
        this.platform = platform;

        this.assignees = new ArrayList<>();

        this.metricIds = new HashSet<>();
    }

    @Override
    public boolean isDetailRecord() {
        return true;
    }

    /**
     * Reads the run id from the linked run record, so the record needs a non-null testRunRecord.
     */
    public int getLastRunId() {
        return testRunRecord.getTestRunId();
    }

    public TestRunRecord getTestRunRecord() {
        return testRunRecord;
    }

    public int getLastExecutionId() {
        return lastExecutionId;
    }

    public void setLastExecutionId(int lastExecutionId) {
        this.lastExecutionId = lastExecutionId;
    }

    public long getLastExecutionTimestamp() {
        return lastExecutionTimestamp;
    }

    public void setLastExecutionTimestamp(long lastExecutionTimestamp) {
        this.lastExecutionTimestamp = lastExecutionTimestamp;
    }

    public int getTestId() {
        return testId;
    }

    @Override
    public String getPlatform() {
        return platform;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public List<ResolvedEmailAddress> getAssignees() {
        return assignees;
    }

    @Override
    public String getAssigneesDescription() {
        // Joins the current assignees into one string with TestUtil.
        return TestUtil.concatenateAssignees(assignees);
    }

    public TestMeasuresAggregatedStatus getStatus() {
        return status;
    }

    public void setStatus(TestMeasuresAggregatedStatus status) {
        this.status = status;
    }

    public TestMeasuresAggregatedStatus getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(TestMeasuresAggregatedStatus previousStatus) {
        this.previousStatus = previousStatus;
    }

    @Override
    public String getStatusDescription() {
        // Needs a status set first: a null status throws here, while the previous status below
        // falls back to an empty string.
        return status.getDisplayName();
    }

    @Override
    public String getPreviousStatusDescription() {
        if (previousStatus == null) {
            return "";
        } else {
            return previousStatus.getDisplayName();
        }
    }

    /**
     * Removes the first element equal to the given address; nothing happens if none is present.
     */
    public void removeAssignee(ResolvedEmailAddress assignee) {
        if (assignees.contains(assignee)) {
            assignees.remove(assignee);
        }
    }

    /**
     * Skips an address already in the list by equals, so each assignee appears at most once.
     */
    public void addAssignee(ResolvedEmailAddress assignee) {
        if (!assignees.contains(assignee)) {
            assignees.add(assignee);
        }
    }

    /**
     * Built by TestDetailRecordUtil from the package, class and test names.
     */
    public String getFullName() {
        return TestDetailRecordUtil.getFullTestName(this.packageName, this.className, this.name);
    }

    public Set<String> getMetricIds() {
        return metricIds;
    }

    /**
     * Compares with the constant first, so a null status yields false rather than throwing;
     * isInvalidated does the same.
     */
    public boolean isFailed() {
        return TestMeasuresAggregatedStatus.FAILED.equals(status);
    }

    public boolean isInvalidated() {
        return TestMeasuresAggregatedStatus.INVALIDATED.equals(status);
    }

    public Integer getPurePathAgentId() {
        return purePathAgentId;
    }

    public void setPurePathAgentId(Integer purePathAgentId) {
        this.purePathAgentId = purePathAgentId;
    }

    public Integer getPurePathTagId() {
        return purePathTagId;
    }

    public void setPurePathTagId(Integer purepathTagId) {
        this.purePathTagId = purepathTagId;
    }

    public String getTimerNamePattern() {
        return timerNamePattern;
    }

    public void setTimerNamePattern(String timerNamePattern) {
        this.timerNamePattern = timerNamePattern;
    }

    /**
     * Orders by profile, category, package, class, name and platform, in that order. For example,
     * two tests in the same profile and category sort "a.b" before "a.c" whatever their class
     * names. Records of other types get -1.
     */
    @Override
    public int compareTo(Record that) {
        if (that instanceof TestDetailRecord) {
            TestDetailRecord test = (TestDetailRecord) (that);
            return new CompareToBuilder()
                    .append(this.systemProfileName, test.systemProfileName)
                    .append(this.category, test.category)
                    .append(this.packageName, test.packageName)
                    .append(this.className, test.className)
                    .append(this.name, test.name)
                    .append(this.platform, test.platform)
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
        if (getClass() != obj.getClass()) {
            return false;
        }

        TestDetailRecord that = (TestDetailRecord) obj;
        // Adds the test id and package name to the base keys; class name and platform take no part
        // in equality.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.testId, that.testId)
                .append(this.packageName, that.packageName)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(this.testId)
                .append(this.packageName)
                .build();
    }

    @Override
    public String getDisplayName() {
        // Built from the class name and test name only, without the package.
        return TestDetailRecordUtil.getTestNameWithClass(className, name);
    }

    @Override
    public long getVisitId() {
        // The visit identity is the first visit id held by the base record.
        return getFirstVisitId();
    }

}
