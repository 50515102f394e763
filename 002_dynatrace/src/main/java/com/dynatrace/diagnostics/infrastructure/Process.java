package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.core.status.Availability;
import com.dynatrace.diagnostics.core.status.Health;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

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

	/**
	 * @return the host as the process was described with
	 */
	String getHostAddress();

	Health getGcHealth();

	/**
	 * @return when the process stopped (its agent disconnected), -1 if it did not
	 */
	long getStopTime();

	BaseConstants.InstrumentationState getInstrumentationState();

	TechnologyDetails getTechnologyDetails();
}
