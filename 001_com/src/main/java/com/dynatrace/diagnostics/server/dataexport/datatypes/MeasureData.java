package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MeasureData {
	/**
	 * Pairs a measure's identity with its execution statistics. Both stay null until set.
	 */
	private MeasureIdentifier measureId;
	private ExecutionStatistics executionStatistics;

	/** Return a measure ID. */
	public final MeasureIdentifier getMeasureId() {
		return measureId;
	}

	/** Set a measure ID. */
	public final void setMeasureId(MeasureIdentifier meausureId) {
		this.measureId = meausureId;
	}

	/**
	 * Return an execution statistics.
	 */
	public final ExecutionStatistics getExecutionStatistics() {
		return executionStatistics;
	}

	/** Set an execution statistics. */
	public final void setExecutionStatistics(ExecutionStatistics executionStatistics) {
		this.executionStatistics = executionStatistics;
	}
}
