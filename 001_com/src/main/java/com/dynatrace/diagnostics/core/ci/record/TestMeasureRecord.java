/*
 * Holds one test's result for a single measure. The measure is either a regular one, identified by
 * a unique measure identifier, or an external one, described by a definition DTO, but never both.
 * The group, name, host and unit getters derive their values from whichever one is set, and return
 * null when neither is. The numeric summary (minimum, value, maximum, percentages and run
 * counters) is filled in through setters. compareTo orders records by test identity and then by
 * measure, while equality rests only on the base record and the measure id.
 */
package com.dynatrace.diagnostics.core.ci.record;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.ci.common.TestMeasureTrend;
import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDefinitionDTO;
import com.dynatrace.diagnostics.core.ci.util.TestMeasureUtil;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.analytics.VisitAware;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.math.BigDecimal;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TestMeasureRecord extends BaseRecord implements VisitAware {

	private int testExecutionId;
	private int testMeasureId;
	private String packageName;
	private String className;
	private String testName;
	private String shortTestName;
	private String platform;
	private String assignees;
	private TestMeasuresAggregatedStatus status;
	private TestMeasuresAggregatedStatus previousStatus;
	private TestMeasureTrend trend;
	private UniqueMeasureIdentifierInterface umi;
	private ExternalMeasureDefinitionDTO externalMeasureDefinition;

	/**
	 * Marked transient, so default Java serialization leaves it out. It is filled by
	 * assignUmiAndUpdateDerivedFields or setAgent.
	 */
	private transient String agent;// from umi
	private long timestamp;

	private BigDecimal minimum;
	private BigDecimal value;
	private BigDecimal maximum;
	/**
	 * Both percentages start at zero rather than null, so they can be read before any setter runs.
	 */
	private BigDecimal violationPercent = BigDecimal.ZERO;
	private BigDecimal volatilityPercent = BigDecimal.ZERO;

	/**
	 * Run counters start at zero and are replaced, not incremented, by their setters.
	 */
	private int failedRuns = 0;
	private int validRuns = 0;

	private int degradedRuns = 0;
	private int improvedRuns = 0;

	/**
	 * Transient like agent, so it is not carried through default Java serialization.
	 */
	private transient RgbColor color;

	// user data: test detail record
	private TestDetailRecord testDetailRecord;

	public String getTestName() {
		return testName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPlatform() {
		return platform;
	}

	public TestMeasuresAggregatedStatus getStatus() {
		return status;
	}

	public TestMeasuresAggregatedStatus getPreviousStatus() {
		return previousStatus;
	}

	public void setPreviousStatus(TestMeasuresAggregatedStatus previousStatus) {
		this.previousStatus = previousStatus;
	}

	public TestMeasureTrend getTrend() {
		return trend;
	}

	public void setTrend(TestMeasureTrend trend) {
		this.trend = trend;
	}

	/**
	 * Only the regular identifier carries a metric group, so external measures and unset records
	 * give null.
	 */
	public String getMetricGroup() {
		if (umi == null)
			return null;
		return umi.getMeasureReference().getMetricGroupKeyId();
	}

	/**
	 * The regular identifier wins: its measure key id goes through display-name extraction. Only
	 * without it does the external definition's name apply, and null is returned when neither is
	 * set.
	 */
	public String getMeasureName() {
		if (umi == null) {
			if(externalMeasureDefinition == null)
				return null;
			return externalMeasureDefinition.getName();
		}
		return TransactionConfigurationUtils
				.extractDisplayName(umi.getMeasureReference().getKeyId());
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	/**
	 * Host comes only from a regular measure. Otherwise the result is null.
	 */
	public String getHost() {
		if (umi == null)
			return null;
		return umi.getMeasureReference().getAgentHost();
	}

	/**
	 * Same fallback as getMeasureName: the regular measure's short display unit, else the external
	 * unit, else null.
	 */
	public String getUnit() {
		if (umi == null) {
			if(externalMeasureDefinition == null)
				return null;
			return externalMeasureDefinition.getUnit();
		}
		return umi.getMeasure().getDisplayUnit().getDisplayStringShort();
	}

	public BigDecimal getMinimum() {
		return minimum;
	}

	public BigDecimal getValue() {
		return value;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}

	public BigDecimal getViolationPercent() {
		return violationPercent;
	}

	public void setViolationPercent(BigDecimal violationPercent) {
		this.violationPercent = violationPercent;
	}

	public BigDecimal getVolatilityPercent() {
		return volatilityPercent;
	}

	public void setVolatilityPercent(BigDecimal volatilityPercent) {
		this.volatilityPercent = volatilityPercent;
	}

	public int getFailedRuns() {
		return failedRuns;
	}

	public void setFailedRuns(int failedRuns) {
		this.failedRuns = failedRuns;
	}

	public int getValidRuns() {
		return validRuns;
	}

	public void setValidRuns(int validRuns) {
		this.validRuns = validRuns;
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

	public int getTestExecutionId() {
		return testExecutionId;
	}

	public void setTestExecutionId(int testExecutionId) {
		this.testExecutionId = testExecutionId;
	}

	public int getTestMeasureId() {
		return testMeasureId;
	}

	public UniqueMeasureIdentifierInterface getUmi() {
		return umi;
	}

	public TestDetailRecord getTestDetailRecord() {
		return testDetailRecord;
	}

	public void setTestDetailRecord(TestDetailRecord testDetailRecord) {
		this.testDetailRecord = testDetailRecord;
	}

	public void setMinimum(BigDecimal minimum) {
		this.minimum = minimum;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public void setMaximum(BigDecimal maximum) {
		this.maximum = maximum;
	}

	public String getClassName() {
		return className;
	}

	public String getShortTestName() {
		return shortTestName;
	}

	public String getAssignees() {
		return assignees;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTestMeasureId(int testMeasureId) {
		this.testMeasureId = testMeasureId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public void setShortTestName(String shortTestName) {
		this.shortTestName = shortTestName;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setAssignees(String assignees) {
		this.assignees = assignees;
	}

	public void setStatus(TestMeasuresAggregatedStatus status) {
		this.status = status;
	}

	/**
	 * Enforces the either-or rule by throwing IllegalStateException once an external definition is
	 * set, even for a null argument. Only the external field is checked, so replacing an existing
	 * umi is allowed.
	 */
	public void setUmi(UniqueMeasureIdentifierInterface umi) {
		if(this.externalMeasureDefinition != null)
			throw new IllegalStateException("Cannot use one TestMeasureRecord to represent both regular and external measure!");
		this.umi = umi;
	}

	/**
	 * The argument must be non-null, since its measure reference is read right after. setUmi runs
	 * first, so if it throws, the agent stays unchanged. The stored agent is the base name that
	 * TestMeasureUtil extracts from the reference's agent name.
	 */
	public void assignUmiAndUpdateDerivedFields(UniqueMeasureIdentifierInterface umi) {
		setUmi(umi);
		this.agent = TestMeasureUtil.getBaseAgentName(umi.getMeasureReference()
				.getAgentName());
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public RgbColor getColor() {
		return color;
	}

	public void setColor(RgbColor color) {
		this.color = color;
	}

	/**
	 * Orders by package, class, test name, platform, metric group, measure name and finally
	 * testMeasureId. CompareToBuilder stops at the first difference and puts null before non-null.
	 * For example, with equal package and class, test names "a" and "b" give a negative result and
	 * the later fields are never compared. A record of any other type gets -1.
	 */
	@Override
	public int compareTo(Record o) {
		if (o instanceof TestMeasureRecord) {
			TestMeasureRecord other = (TestMeasureRecord) o;

			return new CompareToBuilder()
					.append(packageName, other.packageName)
					.append(className, other.className)
					.append(testName, other.testName)
					.append(platform, other.platform)
					.append(getMetricGroup(), other.getMetricGroup())
					.append(getMeasureName(), other.getMeasureName())
					.append(testMeasureId, other.testMeasureId).toComparison();
		}
		return -1;
	}

	/**
	 * Uses getClass, so a subclass instance never matches. Otherwise it needs base record equality
	 * and the same testMeasureId, ignoring names, values and measures.
	 */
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
		TestMeasureRecord other = (TestMeasureRecord) obj;
		return new EqualsBuilder().appendSuper(super.equals(other))
				.append(testMeasureId, other.testMeasureId).isEquals();
	}

	/**
	 * Combines the same two parts as equals, so equal records hash alike.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().appendSuper(super.hashCode())
				.append(testMeasureId).build();
	}

	/**
	 * The two setters keep this and isExternalMeasure from both being true, but both are false
	 * while neither is set.
	 */
	public boolean isRegularMeasure() {
		return this.umi != null;
	}

	public boolean isExternalMeasure() {
		return this.externalMeasureDefinition != null;
	}

	public ExternalMeasureDefinitionDTO getExternalMeasureDefinition() {
		return externalMeasureDefinition;
	}

	/**
	 * Mirror of setUmi: it throws once a regular umi is present.
	 */
	public void setExternalMeasureDefinition(
			ExternalMeasureDefinitionDTO externalMeasureDefinition) {
		if(this.umi != null)
			throw new IllegalStateException("Cannot use one TestMeasureRecord to represent both regular and external measure!");
		this.externalMeasureDefinition = externalMeasureDefinition;
	}

	/**
	 * Delegates to the first visit id kept by BaseRecord.
	 */
	@Override
	public long getVisitId() {
		return getFirstVisitId();
	}
}
