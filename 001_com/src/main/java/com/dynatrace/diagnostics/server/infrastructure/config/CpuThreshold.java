package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.core.status.RealtimeHealthAnalyzerConfiguration;

/**
 * Thresholds for CPU usage.
 */
public final class CpuThreshold extends BaseThreshold {
	/**
	 * All four CPU values are percentages from 0 to 100.
	 */
	private final int idle;
	private final int load;
	private final int system;
	private final boolean loadActive;

	/**
	 * Default constructor.
	 */
	public CpuThreshold() {
		this.idle = RealtimeHealthAnalyzerConfiguration.cpuIdleThreshold;
		this.load = RealtimeHealthAnalyzerConfiguration.cpuLoadthreshold;
		this.system = RealtimeHealthAnalyzerConfiguration.cpuSystemthreshold;
		this.loadActive = false;
	}

	/**
	 * Constructor for CPU thresholds.
	 * @param violations Number of violations before an alarm is triggered.
	 * @param samples Number of samples that are taken into consideration when evaluating the number of violations.
	 * @param idle Idle threshold (0-100%).
	 * @param load Load threshold (0-100%).
	 * @param system System threshold (0-100%).
	 * @param loadActive Check for load is active.
	 */
	public CpuThreshold(int violations, int samples, int idle, int load, int system, boolean loadActive) {
		super(violations, samples);
		this.idle = idle;
		this.load = load;
		this.system = system;
		this.loadActive = loadActive;
	}

	/**
	 * Returns the idle threshold.
	 * @return Returns the idle threshold (0-100%).
	 */
	public int getIdle() {
		return idle;
	}

	/**
	 * Returns the load threshold.
	 * @return Returns the load threshold (0-100%).
	 */
	public int getLoad() {
		return load;
	}

	/**
	 * Returns the system threshold.
	 * @return Returns the system threshold (0-100%).
	 */
	public int getSystem() {
		return system;
	}

	/**
	 * Returns whether the check for the average load is active.
	 * @return Returns true when active, otherwise false.
	 */
	public boolean isLoadActive() {
		return loadActive;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + idle;
		result = prime * result + load;
		result = prime * result + (loadActive ? 1231 : 1237);
		result = prime * result + system;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two thresholds that differ only in violations or samples are equal, which matches
		// hashCode.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CpuThreshold other = (CpuThreshold) obj;
		if (idle != other.idle)
			return false;
		if (load != other.load)
			return false;
		if (loadActive != other.loadActive)
			return false;
		if (system != other.system)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "CpuThreshold [idle=" + idle + ", load=" + load + ", system="
				+ system + ", loadActive=" + loadActive + "]";
	}
}
