/*
 * Records one execution of a test in a test run: its status, timestamp, invalidation flag, streak
 * counters and the measures taken during it. Construction requires a non-null test and run and
 * registers the execution with both. Executions form a backward chain. previousExecutionId is
 * stored and previousExecution is a transient instance; updatePreviousExecution and
 * setValidPreviousExecution set them, and getPreviousExecution checks that they agree.
 * updateCounters copies the passed and failed streaks from the previous execution and advances
 * them by this status, so streaks carry over only once the previous link is set.
 */
package com.dynatrace.diagnostics.core.ci.dto;

import com.dynatrace.diagnostics.core.ci.common.TestExecutionStatus;
import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.util.TestExecutionUtil;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TestExecutionDTO extends BaseDTO {
	//instance fields
	private final TestDTO test;
	private final TestRunDTO testRun;

	private Integer previousExecutionId = null;
	private Integer purePathAgentId = null;
	private Integer purePathTagId = null;
	/**
	 * Defaults to -1 and takes part in equals and hashCode.
	 */
	private long visitID = -1;
	private long timestamp; //epoch
	private boolean invalidated; //every Test Execution is not invalidated by default
	private boolean corridorResetMarker;
	/**
	 * Consecutive PASSED and FAILED counts; updateCounters raises one of them and zeroes the
	 * other.
	 */
	private int passedCounter = 0;
	private int failedCounter = 0;
	/**
	 * Defaults to PASSED, so isPassed holds until a status is set.
	 */
	private TestExecutionStatus status = TestExecutionStatus.PASSED;
	private TestMeasuresAggregatedStatus measuresAggregatedStatus = TestMeasuresAggregatedStatus.PASSED;

	private final List<TestMeasureDTO> measures;
	private final List<ExternalMeasureDTO> externalMeasures;

	/**
	 * Not serialized; after deserialization only previousExecutionId remains until
	 * setValidPreviousExecution supplies the instance.
	 */
	private transient TestExecutionDTO previousExecution = null;

	//constructors
	public TestExecutionDTO(TestDTO test, TestRunDTO testRun) {
		this(null, test, testRun);
	}

	public TestExecutionDTO(Integer id, TestDTO test, TestRunDTO testRun) {
		super(id);
		// Both registrations happen here, so every constructed instance appears in its test's
		// execution list, and a valid one also appears in its run's list.
		this.test = Preconditions.checkNotNull(test);
		test.addExecution(this);

		this.testRun = Preconditions.checkNotNull(testRun);
		testRun.addExecution(this);

		// Creation time in milliseconds; TestDTO.updateLastExecution and updatePreviousExecution
		// order executions by it.
		timestamp = System.currentTimeMillis();
		invalidated = false;
		corridorResetMarker = false;
		measures = new ArrayList<>();
		externalMeasures = new ArrayList<>();
	}

	//get/set methods

	/**
	 * Check if test execution is marked as FAILED
	 *
	 * @return true if test execution is marked as FAILED
	 */
	public boolean isFailed() {
		return hasStatus(TestExecutionStatus.FAILED);
	}

	/**
	 * Check if test execution is invalidated.
	 *
	 * @return true if test execution is invalidated
	 */
	public boolean isInvalidated() {
		return invalidated;
	}

	/**
	 * Determine whether test execution is failed or invalidated.
	 *
	 * @return true if test execution is marked as FAILED or invalidated.
	 */
	public boolean isFailedOrInvalidated() {
		return isFailed() || isInvalidated();
	}

	/**
	 * Check if test execution is marked as PASSED
	 *
	 * @return true if test execution is marked as PASSED
	 */
	public boolean isPassed() {
		return hasStatus(TestExecutionStatus.PASSED);
	}

	/**
	 * Check if test execution has given status
	 *
	 * @param expStatus Expected status
	 * @return true if status is comparable with given status
	 */
	private boolean hasStatus(TestExecutionStatus expStatus) {
		// Called on the constant, so a null status gives false instead of throwing.
		return expStatus.equals(status);
	}

	public void setPurePathIds(String tagStr) {
		// The parsed array must have at least two entries: index 0 becomes the agent id and index
		// 1 the tag id.
		Integer[] ids = TestExecutionUtil.parseFilterString(tagStr);
		purePathAgentId = ids[0];
		purePathTagId = ids[1];
	}

	@Override
	public int hashCode() {
		// Includes the test's hash, which is computed over its descriptive fields, and the run's
		// hash. Measures, counters and links are left out.
		return new HashCodeBuilder()
			.append(test)
			.append(testRun)
			.append(timestamp)
			.append(invalidated)
			.append(status)
			.append(visitID)
			.build();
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
		TestExecutionDTO other = (TestExecutionDTO) obj;
		return new EqualsBuilder()
			.append(test, other.test)
			.append(testRun, other.testRun)
			.append(timestamp, other.timestamp)
			.append(invalidated, other.invalidated)
			.append(status, other.status)
			.append(visitID, other.visitID)
			.isEquals();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TestExecutionDTO [").append(super.toString());
		builder.append(", test=").append(test);
		builder.append(", testRun=").append(testRun);
		builder.append(", visitID=").append(visitID);
		builder.append(", previousExecutionId=").append(previousExecutionId);
		builder.append(", purePathAgentId=").append(purePathAgentId);
		builder.append(", purePathTagId=").append(purePathTagId);
		builder.append(", timestamp=").append(timestamp);
		builder.append(", invalidated=").append(invalidated);
		builder.append(", corridorResetMarker=").append(corridorResetMarker);
		builder.append(", passedCounter=").append(passedCounter);
		builder.append(", failedCounter=").append(failedCounter);
		builder.append(", status=").append(status);
		builder.append(", measuresAggregatedStatus=").append(measuresAggregatedStatus);
		builder.append(", measures=").append(measures);
		builder.append(", externalMeasures=").append(externalMeasures);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Validate previous execution.
	 *
	 * The method checks if the previous execution is corresponding to this testExecution entity. It (re)sets previousExecution on successful validation only and does not do any nullify operations.
	 *
	 * @param last
	 */
	public void setValidPreviousExecution(TestExecutionDTO last) {
		// Attaches only when no instance is held and the stored id matches; last is dereferenced
		// only when an id is stored.
		if ((previousExecution == null) && (previousExecutionId != null) && previousExecutionId.equals(last.getId())) {
			setPreviousExecution(last);
		}
	}

	public void updatePreviousExecution(TestExecutionDTO _previousExecution) {
		// An execution equal to this one is ignored, so an execution never becomes its own
		// predecessor.
		if (equals(_previousExecution)) { //check equality
			return;
		}

		// Only a non-null candidate no older than the current previous one replaces it. Example
		// with the current previous at 1000: a candidate at 1200 replaces it, while one at 900 is
		// ignored.
		if ((_previousExecution != null) && ((previousExecution == null) || (previousExecution.getTimestamp() <= _previousExecution.getTimestamp()))) {
			this.previousExecution = _previousExecution;
			if (_previousExecution.isPersisted()) {
				previousExecutionId = _previousExecution.getId();
			}
		}
	}

	public void updateCounters() {
		// Streaks continue from the previous execution; without one they continue from this
		// instance's current counts.
		if (previousExecution != null) {
			passedCounter = previousExecution.getPassedCounter();
			failedCounter = previousExecution.getFailedCounter();
		}

		// Example: the previous execution has passed 3 and failed 0, and this status is FAILED,
		// giving passed 0 and failed 1. Any other status keeps the copied counts.
		switch (status) {
			case PASSED:
				++passedCounter;
				failedCounter = 0;
				break;
			case FAILED:
				passedCounter = 0;
				++failedCounter;
				break;
			default:
				break;
		}
	}

	public void updateMeasuresAggregatedStatus() {
		// Stored rather than computed on read, so it keeps its value until this method or the
		// setter is called again.
		measuresAggregatedStatus = TestMeasuresAggregatedStatus.getStatus(this);
	}

	public TestDTO getTest() {
		return test;
	}

	public TestRunDTO getTestRun() {
		return testRun;
	}

	public Integer getPreviousExecutionId() {
		return previousExecutionId;
	}

	public void setPreviousExecutionId(Integer previousExecutionId) {
		this.previousExecutionId = previousExecutionId;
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

	public void setPurePathTagId(Integer purePathTagId) {
		this.purePathTagId = purePathTagId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setInvalidated(boolean invalidated) {
		this.invalidated = invalidated;
	}

	public boolean isCorridorResetMarker() {
		return corridorResetMarker;
	}

	public void setCorridorResetMarker(boolean corridorResetMarker) {
		this.corridorResetMarker = corridorResetMarker;
	}

	public int getPassedCounter() {
		return passedCounter;
	}

	public void setPassedCounter(int passedCounter) {
		this.passedCounter = passedCounter;
	}

	public int getFailedCounter() {
		return failedCounter;
	}

	public void setFailedCounter(int failedCounter) {
		this.failedCounter = failedCounter;
	}

	public TestExecutionStatus getStatus() {
		return status;
	}

	public void setStatus(TestExecutionStatus status) {
		this.status = status;
	}

	public TestMeasuresAggregatedStatus getMeasuresAggregatedStatus() {
		return measuresAggregatedStatus;
	}

	public void setMeasuresAggregatedStatus(TestMeasuresAggregatedStatus measuresAggregatedStatus) {
		this.measuresAggregatedStatus = measuresAggregatedStatus;
	}

	public List<TestMeasureDTO> getMeasures() {
		// Returns the live list; callers add through it or through addMeasure.
		return measures;
	}

	public void addMeasure(TestMeasureDTO _measure) {
		measures.add(_measure);
	}

	@SuppressWarnings("ConstantConditions")
	public TestExecutionDTO getPreviousExecution() {
		// Throws IllegalStateException only when both id and instance are set and the instance's
		// id differs.
		Preconditions.checkState(
			previousExecutionId == null || previousExecution == null || Objects.equals(previousExecutionId, previousExecution.getId()),
			"Previous execution's instance ID (" + (previousExecution == null ? "null" : previousExecution.getId()) + ") differs from ID stored in testExecution (" + previousExecutionId + ")"
		);
		return previousExecution;
	}

	public void setPreviousExecution(TestExecutionDTO _previousExecution) {
		// Sets the instance without comparing timestamps or touching previousExecutionId, unlike
		// updatePreviousExecution.
		this.previousExecution = _previousExecution;
	}

	public List<ExternalMeasureDTO> getExternalMeasures() {
		return externalMeasures;
	}

	public void addExternalMeasure(ExternalMeasureDTO measure) {
		// ExternalMeasureDTO's constructor calls this; there is no duplicate check.
		externalMeasures.add(measure);
	}

	public long getVisitID() {
		return this.visitID;
	}

	public void setVisitID(long visitID) {
		this.visitID = visitID;
	}
}
