/*
 * Reduces a test execution to one aggregated status that carries a display name and a color.
 * getStatus checks invalidation first, then a failed execution status, and otherwise counts the
 * measure statuses by TestMeasureStatus ordinal and picks one by a fixed priority. Constants are
 * stored by their upper-case name, while toString and getCanonicalName give the lower-case form
 * used in the REST status filter.
 */
package com.dynatrace.diagnostics.core.ci.common;

import com.dynatrace.diagnostics.core.ci.dto.TestExecutionDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.core.common.DBStringStoredEnum;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public enum TestMeasuresAggregatedStatus implements DBStringStoredEnum {

	FAILED(Messages.TestStatus_FAILED, new RgbColor(0xFF0000)),
	INVALIDATED(Messages.TestStatus_INVALIDATED, new RgbColor(0xD2D2D2)),
	VOLATILE(Messages.TestStatus_VOLATILE, new RgbColor(0xFFFF00)),
	DEGRADED(Messages.TestStatus_DEGRADED, new RgbColor(0xFFC000)),
	IMPROVED(Messages.TestStatus_IMPROVED, new RgbColor(0x92D050)),
	MISSING(Messages.TestStatus_MISSING, new RgbColor(0x925092)),
	PASSED(Messages.TestStatus_OK, new RgbColor(0x00B050)),

	;

	private final String displayName;
	private final RgbColor color;

	private TestMeasuresAggregatedStatus(String displayName, RgbColor color) {
		this.displayName = displayName;
		this.color = color;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getCanonicalName() {
		return this.name().toLowerCase();
	}

	public RgbColor getColor() {
		return color;
	}

	@Override
	public String toString() {
		return this.getCanonicalName();
	}

	@Override
	public String storeAs() {
		return name();
	}

	/**
	 * Returns null for null input. Invalidation is checked before the execution status, so a run
	 * that is both invalidated and failed reports INVALIDATED.
	 */
	public static TestMeasuresAggregatedStatus getStatus(TestExecutionDTO testExecutionDTO) {
		if (null == testExecutionDTO) {
			return null;
		}
		
		if (testExecutionDTO.isInvalidated()) {
			return INVALIDATED;
		}

		TestExecutionStatus testExecutionStatus = testExecutionDTO.getStatus();
		if (Objects.equals(TestExecutionStatus.FAILED, testExecutionStatus)) {
			return FAILED;
		}
		
		return statusFromMeasures(testExecutionDTO.getMeasures());
	}

	/**
	 * Keeps one counter per TestMeasureStatus constant, indexed by ordinal, so the array length
	 * passes the check in getStatus(int[]). For measures DEGRADED, OK, OK the counts in
	 * declaration order are [0,1,0,0,2], giving DEGRADED; an empty list gives all zeros and so
	 * PASSED.
	 */
	private static TestMeasuresAggregatedStatus statusFromMeasures(List<TestMeasureDTO> measures) {
		int[] statusCounts = new int[TestMeasureStatus.values().length];
		Arrays.fill(statusCounts, 0);
		for (TestMeasureDTO tm : measures) {
			statusCounts[tm.getStatus().ordinal()]++;
		}
		return getStatus(statusCounts);
	}

	/**
	 * Priority is DEGRADED, then IMPROVED, then VOLATILE; MISSING and OK counts never change the
	 * result, and a null array or all-zero counts give PASSED. An array whose length differs from
	 * the number of TestMeasureStatus constants throws IllegalArgumentException.
	 */
	public static TestMeasuresAggregatedStatus getStatus(int[] statusCounts) {
		if (null == statusCounts) {
			return PASSED;
		}
		
		Preconditions.checkArgument(statusCounts.length == TestMeasureStatus.values().length);
		if (statusCounts[TestMeasureStatus.DEGRADED.ordinal()] > 0) {
			return DEGRADED;
		}
		if (statusCounts[TestMeasureStatus.IMPROVED.ordinal()] > 0) {
			return IMPROVED;
		}
		if (statusCounts[TestMeasureStatus.VOLATILE.ordinal()] > 0) {
			return VOLATILE;
		}
		return PASSED;
	}
	/**
	 * True only for DEGRADED and IMPROVED, the same two names that TestMeasureStatus.isViolated
	 * accepts.
	 */
	public boolean isViolated() {
		switch (this) {
			case DEGRADED:
			case IMPROVED:
				return true;
			default:
				return false;
		}
	}
}
