/*
 * Turns one test record into the attributes of a single measure element: display name, metric
 * group, unit, the measured value with its expected minimum and maximum, run counts and violation
 * percentage. Every numeric value goes through formatValue, so all of them are written as strings.
 * The no-argument constructor exists for JAXB; the record-based one does the conversion.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.core.ci.TestRecord;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.TestsConfig;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;

import javax.xml.bind.annotation.XmlAttribute;

public class TestResultMeasureResponse extends ResponseBase{

	static final String NAME = "name";
	static final String METRIC_GROUP = "metricGroup";
	static final String VALUE = "value";
	static final String UNIT = "unit";
	static final String EXPECTED_MIN = "expectedMin";
	static final String EXPECTED_MAX = "expectedMax";
	static final String NO_FAILING_OR_INVALIDATED_RUNS = "NoFailingOrInvalidatedRuns";
	static final String NO_VALID_RUNS = "NoValidRuns";
	static final String NO_IMPROVED_RUNS = "NoImprovedRuns";
	static final String NO_DEGRADED_RUNS = "NoDegradedRuns";
	static final String VIOLATION_PERCENTAGE = "violationPercentage";

	@XmlAttribute(name = NAME)
	public String name;

	@XmlAttribute(name = METRIC_GROUP)
	public String metricGroup;

	@XmlAttribute(name = VALUE)
	public String value;

	@XmlAttribute(name = UNIT)
	public String unit;

	@XmlAttribute(name = EXPECTED_MIN)
	public String expectedMin;

	@XmlAttribute(name = EXPECTED_MAX)
	public String expectedMax;

	@XmlAttribute(name = NO_FAILING_OR_INVALIDATED_RUNS)
	public String noFailingOrInvalidatedRuns;

	@XmlAttribute(name = NO_VALID_RUNS)
	public String noValidRuns;

	@XmlAttribute(name = NO_IMPROVED_RUNS)
	public String noImprovedRuns;

	@XmlAttribute(name = NO_DEGRADED_RUNS)
	public String noDegradedRuns;

	@XmlAttribute(name = VIOLATION_PERCENTAGE)
	public String violationPercentage;

	public TestResultMeasureResponse() {
	}

	public TestResultMeasureResponse(TestRecord testRecord, TestsConfig testsConfig) {
		// The name and metric group both come from the measure reference of the record's UMI, and
		// the name is the display form extracted from its key id.
		name = TransactionConfigurationUtils.extractDisplayName(testRecord.getUmi().getMeasureReference().getKeyId());
		metricGroup = testRecord.getUmi().getMeasureReference().getMetricGroupKeyId();
		value = formatValue(testRecord.getValue());
		unit = testRecord.getUmi().getMeasure().getDisplayUnit().getDisplayStringShort();
		expectedMin = formatValue(testRecord.getNextLow());
		expectedMax = formatValue(testRecord.getNextHigh());
		// Taken as an absolute value, so a negative failure count is written as positive, for
		// example -2 becomes 2.
		noFailingOrInvalidatedRuns = formatValue(Math.abs(testRecord.getFailed()));
		noValidRuns = formatValue(testRecord.getValidRuns());
		// One signed violations count feeds two attributes: negative values count improved runs
		// and positive values count degraded runs. For -3, improved is 3 and degraded is 0. For 4,
		// improved is 0 and degraded is 4. For 0, both are 0.
		noImprovedRuns = formatValue(testRecord.getViolations() < 0 ? testRecord.getViolations() * -1 : 0.0);
		noDegradedRuns = formatValue(testRecord.getViolations() > 0 ? testRecord.getViolations() : 0.0);
		violationPercentage = formatValue(testRecord.getViolationPercent());
	}

	/**
	 * NaN is written as the literal text NaN. Any other value, infinities included, goes to
	 * TextUtils.formatNumber with 2 as its second argument.
	 */
	private String formatValue(double doubleValue) {
		if (Double.isNaN(doubleValue)) {
			return "NaN";
		}
		return TextUtils.formatNumber(doubleValue, 2);
	}

}
