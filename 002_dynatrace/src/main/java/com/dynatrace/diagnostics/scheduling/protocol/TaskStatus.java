/*
 * An immutable value holding a job's completion percentage, its description text and the done and
 * ready-for-execution flags, all set once in the constructor and only read afterwards.
 */
package com.dynatrace.diagnostics.scheduling.protocol;

/**
 * A snapshot of a job's progress as the job monitor protocol sends it.
 */
public class TaskStatus {

	/**
	 * Stored exactly as given; the constructor does not check that it lies within 0 to 100.
	 */
	private final int percentageDone;
	private final String percentageDesc;
	private final boolean done;
	private final boolean readyForExecution;

	public TaskStatus(int percentageDone, String percentageDesc, boolean done, boolean readyForExecution) {
		this.percentageDone = percentageDone;
		this.percentageDesc = percentageDesc;
		this.done = done;
		this.readyForExecution = readyForExecution;
	}

	public int getPercentageDone() {
		return percentageDone;
	}

	public String getPercentageDesc() {
		return percentageDesc;
	}

	public boolean isDone() {
		return done;
	}

	public boolean isReadyForExecution() {
		return readyForExecution;
	}
}
