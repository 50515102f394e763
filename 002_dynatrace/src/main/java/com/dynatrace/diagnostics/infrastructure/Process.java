package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.core.status.Availability;
import com.dynatrace.diagnostics.core.status.Health;

public interface Process {
	/**
	 * Start time that getStartUpTime reports when the process start is not known. Check for it
	 * before doing time arithmetic.
	 */
	public static final long UNKNOWN_START_TIME = -1;

	/**
	 * @return pid
	 */
	int getPid();

	/**
	 * @return name
	 */
	String getName();

	/**
	 * @return agentName
	 */
	String getAgentName();

	/**
	 * @return hostName
	 */
	String getHostName();

	/**
	 * @return availability
	 */
	Availability getAvailability();

	/**
	 * @return health
	 */
	Health getHealth();

	/**
	 * @return techType
	 */
	byte getTechType();

	/**
	 * @return longStartUpTime
	 */
	long getStartUpTime();
}
