/*
 * Turns either a core test measure or an external measure into a flat JAXB "measure" element for
 * the REST response, with attribute names taken from TestRunConstants. Each converting constructor
 * reads name, metric group, value and unit from its source. It then clamps the expected range and
 * copies the run counters from the measure and its test execution. The violation percentage is
 * computed from the source measure. The package-private all-fields constructor and the no-argument
 * constructor serve direct construction and JAXB. After construction the object is only read
 * through getters, and equality and hashing cover all eleven fields.
 */
package com.dynatrace.diagnostics.server.service.data.ci;

import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_EXPECTED_MAX;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_EXPECTED_MIN;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_METRIC_GROUP;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_NAME;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_NUMBER_DEGRADED_RUNS;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_NUMBER_FAILED_OR_INVALIDATED_RUNS;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_NUMBER_IMPROVED_RUNS;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_NUMBER_VALID_RUNS;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_NUMBER_VIOLATION_PERCENTAGE;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_UNIT;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_MEASURE_VALUE;

import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.core.ci.util.TestMeasureDTOUtil;
import com.dynatrace.diagnostics.server.service.data.ResponseBase;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This is the framework object representation of a <code>TestMeasure</code>.
 * The object is used inside <code>TestResult</code> as a list.
 *
 */
@XmlRootElement(name = "measure")
@XmlAccessorType(XmlAccessType.FIELD)
public class TestMeasureRestDTO extends ResponseBase {

	@XmlAttribute(name = ATTRIBUTE_MEASURE_NAME)
	private String name;

	@XmlAttribute(name = ATTRIBUTE_MEASURE_METRIC_GROUP)
	private String metricGroup;

	@XmlAttribute(name = ATTRIBUTE_MEASURE_VALUE)
	private Double value;

	@XmlAttribute(name = ATTRIBUTE_MEASURE_UNIT)
	private String unit;

	@XmlAttribute(name = ATTRIBUTE_MEASURE_EXPECTED_MIN)
	private Double expectedMin;

	@XmlAttribute(name = ATTRIBUTE_MEASURE_EXPECTED_MAX)
	private Double expectedMax;

	/**
	 * The primitive counters default to 0 when the no-argument constructor is used, so they are
	 * always written as attributes. The Double fields are different: JAXB leaves them out when
	 * they are null.
	 */
	@XmlAttribute(name = ATTRIBUTE_MEASURE_NUMBER_FAILED_OR_INVALIDATED_RUNS)
	private int numFailingOrInvalidatedRuns;

	@XmlAttribute(name = ATTRIBUTE_MEASURE_NUMBER_VALID_RUNS)
	private int numValidRuns;

	@XmlAttribute(name = ATTRIBUTE_MEASURE_NUMBER_IMPROVED_RUNS)
	private int numImprovedRuns;

	@XmlAttribute(name = ATTRIBUTE_MEASURE_NUMBER_DEGRADED_RUNS)
	private int numDegradedRuns;

	@XmlAttribute(name = ATTRIBUTE_MEASURE_NUMBER_VIOLATION_PERCENTAGE)
	private Double violationPercentage;

	/**
	 * Sets every field exactly as given, without the null/NaN handling and clamping that the
	 * converting constructors apply. It is visible only within this package.
	 */
	TestMeasureRestDTO(final String name,
						final String metricGroup,
						final Double value,
						final String unit,
						final Double expectedMin,
						final Double expectedMax,
						final int numFailingOrInvalidatedRuns,
						final int numValidRuns,
						final int numImprovedRuns,
						final int numDegradedRuns,
						final Double violationPercentage) {

		super();

		this.name = name;
		this.metricGroup = metricGroup;
		this.value = value;
		this.unit = unit;

		this.expectedMin = expectedMin;
		this.expectedMax = expectedMax;
		this.numFailingOrInvalidatedRuns = numFailingOrInvalidatedRuns;
		this.numValidRuns = numValidRuns;
		this.numImprovedRuns = numImprovedRuns;
		this.numDegradedRuns = numDegradedRuns;
		this.violationPercentage = violationPercentage;

	}

	public TestMeasureRestDTO() {
		super();
	}

	/**
	 * Constructor that populates the response from a test measure
	 *
	 * @param testMeasure with the data to build this dto
	 */
	public TestMeasureRestDTO(final TestMeasureDTO testMeasure) {
		super();

		// The display name is derived from the measure key through TransactionConfigurationUtils,
		// while the metric group keeps the raw group key.
		this.name = TransactionConfigurationUtils.extractDisplayName(testMeasure.getUmi().getMeasureReference().getKeyId());
		this.metricGroup = testMeasure.getUmi().getMeasureReference().getMetricGroupKeyId();
		this.value = testMeasure.getValue();
		this.unit = testMeasure.getUmi().getMeasure().getDisplayUnit().getDisplayStringShort();
		this.expectedMin = testMeasure.getMinimum();
		// Null or NaN bounds become null, so the attribute is dropped. Any other bound is raised
		// to at least zero: -3.0 becomes 0.0 and 12.5 stays 12.5. The assignment above only stages
		// the raw value for this check.
		this.expectedMin =(null != expectedMin && !expectedMin.isNaN()) ? Math.max(expectedMin, 0) : null;
		this.expectedMax = testMeasure.getMaximum();
		this.expectedMax =(null != expectedMax && !expectedMax.isNaN()) ? Math.max(expectedMax, 0) : null;

		// The failed count comes from the owning test execution rather than from the measure,
		// while the valid, improved and degraded counters are per measure.
		this.numFailingOrInvalidatedRuns = testMeasure.getTestExecution().getFailedCounter();
		this.numValidRuns = testMeasure.getValidCounter();
		// Runs that violated the expected minimum are counted as improved, and runs that violated
		// the maximum as degraded.
		this.numImprovedRuns = testMeasure.getViolatedMinCounter();
		this.numDegradedRuns = testMeasure.getViolatedMaxCounter();
		// The percentage is not stored on the source; TestMeasureDTOUtil derives it from the whole
		// measure.
		this.violationPercentage = TestMeasureDTOUtil.calculateViolationPercent(testMeasure);
	}

	/**
	 * Constructor that populates the response from a testrun external measure
	 *
	 * @param externalMeasure with the data to build this dto
	 */
	public TestMeasureRestDTO(final ExternalMeasureDTO externalMeasure) {
		super();
		// The definition name fills both name and metricGroup, so an external measure's group is
		// always its own name.
		this.name = externalMeasure.getMeasureDefinition().getName();
		this.metricGroup = externalMeasure.getMeasureDefinition().getName();
		this.value = externalMeasure.getValue();
		this.unit = externalMeasure.getMeasureDefinition().getUnit();
		this.expectedMin = externalMeasure.getMinimum();
		// Same rule as for test measures: null or NaN gives null, and a negative bound such as
		// -1.0 gives 0.0.
		this.expectedMin =(null != expectedMin && !expectedMin.isNaN()) ? Math.max(expectedMin, 0) : null;
		this.expectedMax = externalMeasure.getMaximum();
		this.expectedMax =(null != expectedMax && !expectedMax.isNaN()) ? Math.max(expectedMax, 0) : null;

		this.numFailingOrInvalidatedRuns = externalMeasure.getTestExecution().getFailedCounter();
		this.numValidRuns = externalMeasure.getValidCounter();
		this.numImprovedRuns = externalMeasure.getViolatedMinCounter();
		this.numDegradedRuns = externalMeasure.getViolatedMaxCounter();
		this.violationPercentage = TestMeasureDTOUtil.calculateViolationPercent(externalMeasure);
	}

	/**
	 * Hashes all eleven fields, matching exactly what equals compares.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
			.append(name)
			.append(metricGroup)
			.append(value)
			.append(unit)
			.append(expectedMin)
			.append(expectedMax)
			.append(numFailingOrInvalidatedRuns)
			.append(numValidRuns)
			.append(numImprovedRuns)
			.append(numDegradedRuns)
			.append(violationPercentage)
			.toHashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		final TestMeasureRestDTO other = (TestMeasureRestDTO) obj;

		return new EqualsBuilder().append(name, other.name)
			.append(metricGroup, other.metricGroup)
			.append(value, other.value)
			.append(unit, other.unit)
			.append(expectedMin, other.expectedMin)
			.append(expectedMax, other.expectedMax)
			.append(numFailingOrInvalidatedRuns, other.numFailingOrInvalidatedRuns)
			.append(numValidRuns,  other.numValidRuns)
			.append(numImprovedRuns, other.numImprovedRuns)
			.append(numDegradedRuns, other.numDegradedRuns)
			.append(violationPercentage, other.violationPercentage)
			.build();
	}

    public String getName() {
        return name;
    }

    public String getMetricGroup() {
        return metricGroup;
    }

    public Double getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public Double getExpectedMin() {
        return expectedMin;
    }

    public Double getExpectedMax() {
        return expectedMax;
    }

    /**
     * The getter names use a No prefix while the XML attributes use num... names. With field
     * access JAXB binds the fields, so renaming a getter does not change the XML.
     */
    public int getNoFailedOrInvalidatedRuns() {
        return numFailingOrInvalidatedRuns;
    }

    public int getNoValidRuns() {
        return numValidRuns;
    }

    public int getNoImprovedRuns() {
        return numImprovedRuns;
    }

    public int getNoDegradedRuns() {
        return numDegradedRuns;
    }

    public Double getViolationPercentage() {
        return violationPercentage;
    }

}
