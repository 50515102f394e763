/*
 * Holds one measured value of a test execution together with its acceptance corridor (minimum,
 * maximum, volatility, trend) and streak counters, and derives the measure's status from them.
 * Every measure is bound to a non-null TestExecutionDTO at construction, and starts with the
 * creation time as its timestamp, status OK, trend UNKNOWN and volatility zero. The corridor is
 * set by one of the fill methods, either from a TestCalculator.CorridorResult or copied from
 * another measure. updateStatistics then carries the counters over from the previous execution's
 * measure, advances one of them against the corridor and asks TestMeasureUtil for the status.
 * Subclasses supply the text rendering of the value and the bounds.
 */
package com.dynatrace.diagnostics.core.ci.dto;

import com.dynatrace.diagnostics.core.ci.common.TestMeasureStatus;
import com.dynatrace.diagnostics.core.ci.common.TestMeasureTrend;
import com.dynatrace.diagnostics.core.ci.statistics.TestCalculator;
import com.dynatrace.diagnostics.core.ci.util.TestMeasureUtil;
import com.dynatrace.diagnostics.server.shared.TestsConfig;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class BaseMeasureDTO extends BaseDTO {
	protected final TestExecutionDTO testExecution;
	/**
	 * Set from System.currentTimeMillis() at construction, so it is in milliseconds; it takes part
	 * in equals and hashCode.
	 */
	protected long timestamp; //epoch

	/**
	 * A null bound is not checked by updateStatistics, so a measure with both bounds null always
	 * counts as valid.
	 */
	protected Double minimum = null;
	protected Double value = null;
	protected Double maximum = null;
	/**
	 * Consecutive-result counters: each counting branch in updateStatistics increments one of them
	 * and zeroes the other two.
	 */
	protected int violatedMinCounter = 0;
	protected int violatedMaxCounter = 0;
	protected int validCounter = 0;
	protected TestMeasureTrend trend;
	protected TestMeasureStatus status;

	/**
	 * Reset to 0 rather than null when the corridor is cleared.
	 */
	protected Double volatility;

	//constructors
	public BaseMeasureDTO(TestExecutionDTO testExecution) {
		this(null, testExecution);
	}

	/**
	 * A null testExecution throws NullPointerException via Preconditions; id may be null, as the
	 * one-argument constructor passes.
	 */
	public BaseMeasureDTO(Integer id, TestExecutionDTO testExecution) {
		super(id);
		this.testExecution = Preconditions.checkNotNull(testExecution, "BaseMeasureDTO should be bound with a testExecution instance");
		timestamp = System.currentTimeMillis();
		trend = TestMeasureTrend.UNKNOWN;
		status = TestMeasureStatus.OK;
		volatility = 0D;
	}

	//other methods
	@Override
	public int hashCode() {
		// Identity is the owning execution, timestamp and value only; two measures that differ
		// only in corridor, counters or status hash and compare equal.
		return new HashCodeBuilder().append(testExecution).append(timestamp).append(value).build();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so measures of different subclasses are never equal even
		// with matching fields.
		if (getClass() != obj.getClass()) {
			return false;
		}
		BaseMeasureDTO other = (BaseMeasureDTO) obj;
		return new EqualsBuilder()
			.append(testExecution, other.testExecution)
			.append(timestamp, other.timestamp)
			.append(value, other.value)
			.isEquals();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BaseMeasureDTO [").append(super.toString());
		// Only the execution id is printed, because TestExecutionDTO.toString prints its measure
		// lists and printing the whole execution here would recurse.
		builder.append(", testExecution.id=").append(testExecution.getId());
		builder.append(", timestamp=").append(timestamp);
		builder.append(", minimum=").append(minimum);
		builder.append(", value=").append(value);
		builder.append(", maximum=").append(maximum);
		builder.append(", trend=").append(trend);
		builder.append(", status=").append(status);
		builder.append(", volatility=").append(volatility);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * @param baseMeasureDTO Measure from the previous execution
	 * @param testConfig The configuration used to determine the measure status
	 */
	public void updateStatistics(TestsConfig testConfig, BaseMeasureDTO baseMeasureDTO) {
		//update counters
		if (baseMeasureDTO != null) {
			// Streaks continue from the previous execution's measure; with no previous measure the
			// counters keep their current values, which are zero on a fresh instance.
			violatedMinCounter = baseMeasureDTO.getViolatedMinCounter();
			violatedMaxCounter = baseMeasureDTO.getViolatedMaxCounter();
			validCounter = baseMeasureDTO.getValidCounter();
		}

		//update counters based on (in)validation of test execution
		if (testExecution.isFailed()) {
			// A failed execution breaks every streak, whatever the value.
			violatedMinCounter = 0;
			violatedMaxCounter = 0;
			validCounter = 0;
		} else if (testExecution.isInvalidated() || isMissing()) {
			//do nothing since test execution is invalid or the measure is missing
		} else {
			// Maximum is checked before minimum. Example with minimum 10 and maximum 20: value 25
			// raises violatedMaxCounter, for instance from 2 to 3, and zeroes the others; value 15
			// raises validCounter instead.
			if ((maximum != null) && (value > maximum)) {
				++violatedMaxCounter;
				violatedMinCounter = 0;
				validCounter = 0;
			} else if ((minimum != null) && (value < minimum)) {
				++violatedMinCounter;
				violatedMaxCounter = 0;
				validCounter = 0;
			} else {
				++validCounter;
				violatedMinCounter = 0;
				violatedMaxCounter = 0;
			}
		}

		// A missing measure keeps its MISSING status. Otherwise the status is recomputed from the
		// counters and from whatever corridor is set at call time.
		if (!isMissing()) {
			status = TestMeasureUtil.getStatus(this, testConfig);
		}
	}

	/**
	 * A null result clears the corridor to no bounds, zero volatility and UNKNOWN trend.
	 */
	public void fill(TestCalculator.CorridorResult result) {
		if (result == null) {
			resetCorridor();
		} else {
			setCorridor(result.minimum, result.maximum, result.volatility, result.trend);
		}
	}

	/**
	 * Copies only the corridor. Value, counters and status stay as they are.
	 */
	public void fill(BaseMeasureDTO copy) {
		//prepare corridor data
		if (copy == null) {
			resetCorridor();
		} else {
			setCorridor(copy.getMinimum(), copy.getMaximum(), copy.getVolatility(), copy.getTrend());
		}
	}

	private void resetCorridor() {
		setCorridor(null, null, 0D, TestMeasureTrend.UNKNOWN);
	}

	private void setCorridor(Double minimum, Double maximum, Double volatility, TestMeasureTrend trend) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.volatility = volatility;
		this.trend = trend;
	}

	public TestExecutionDTO getTestExecution() {
		return testExecution;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Double getMinimum() {
		return minimum;
	}

	public void setMinimum(Double minimum) {
		this.minimum = minimum;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Double getMaximum() {
		return maximum;
	}

	public void setMaximum(Double maximum) {
		this.maximum = maximum;
	}

	public int getViolatedMinCounter() {
		return violatedMinCounter;
	}

	public void setViolatedMinCounter(int violatedMinCounter) {
		this.violatedMinCounter = violatedMinCounter;
	}

	public int getViolatedMaxCounter() {
		return violatedMaxCounter;
	}

	public void setViolatedMaxCounter(int violatedMaxCounter) {
		this.violatedMaxCounter = violatedMaxCounter;
	}

	public int getValidCounter() {
		return validCounter;
	}

	public void setValidCounter(int validCounter) {
		this.validCounter = validCounter;
	}

	public TestMeasureTrend getTrend() {
		return trend;
	}

	public void setTrend(TestMeasureTrend trend) {
		this.trend = trend;
	}

	public TestMeasureStatus getStatus() {
		return status;
	}

	public void setStatus(TestMeasureStatus status) {
		this.status = status;
	}

	public Double getVolatility() {
		return volatility;
	}

	public void setVolatility(Double volatility) {
		this.volatility = volatility;
	}

	/**
	 * isMissing looks only at status, so assigning another status later un-marks the measure even
	 * though value stays null.
	 */
	public void setMissing() {
		value = null;
		status = TestMeasureStatus.MISSING;
	}

	public boolean isMissing() {
		return Objects.equals(TestMeasureStatus.MISSING, status);
	}

	/**
	 * Subclasses render the value and the two bounds as text for display.
	 */
	abstract public String getValueAsString();

	abstract public String getMinValueAsString();

	abstract public String getMaxValueAsString();
}
