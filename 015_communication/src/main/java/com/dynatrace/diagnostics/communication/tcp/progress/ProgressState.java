/*
 * Fixes a job's progress and its done, canceled and erroneous flags at construction; all fields
 * are final, so each getter returns that same snapshot.
 */
package com.dynatrace.diagnostics.communication.tcp.progress;

/**
 * How far a long-term job has come, read at one moment.
 */
public class ProgressState {

	private final int progress;
	private final boolean done;
	private final boolean canceled;
	private final boolean erroneous;

	/**
	 * Flags are taken as given: none is checked against another or against progress.
	 */
	public ProgressState(int progress, boolean done, boolean canceled, boolean erroneous) {
		this.progress = progress;
		this.done = done;
		this.canceled = canceled;
		this.erroneous = erroneous;
	}

	public int getProgress() {
		return progress;
	}

	public boolean isDone() {
		return done;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isErroneous() {
		return erroneous;
	}
}
