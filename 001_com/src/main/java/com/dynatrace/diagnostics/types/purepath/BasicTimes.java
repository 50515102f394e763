package com.dynatrace.diagnostics.types.purepath;

import java.io.Serializable;

/**
 * The times one API took within a path: execution, CPU, synchronization, wait and suspension.
 * Plain public fields, filled by readers of stored paths and by post processing.
 */
public class BasicTimes implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String api;
	public float exec;
	public float cpu;
	public float sync;
	public float wait;
	public float suspension;

	public BasicTimes(String api) {
		this.api = api;
	}

	/**
	 * @return true if a CPU time is set (not 0), so it has to be stored
	 */
	public boolean hasCpu() {
		return cpu != 0f;
	}

	public boolean hasSync() {
		return sync != 0f;
	}

	public boolean hasWait() {
		return wait != 0f;
	}

	public boolean hasSuspension() {
		return suspension != 0f;
	}

	@Override
	public String toString() {
		return api + " [exec=" + exec + ", cpu=" + cpu + ", sync=" + sync + ", wait=" + wait + ", suspension=" + suspension + "]";
	}
}
