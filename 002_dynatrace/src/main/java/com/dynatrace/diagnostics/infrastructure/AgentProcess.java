/*
 * Holds one monitored process as an immutable value implementing Process: every field is final,
 * set only in one of three constructors, and the getters return them unchanged. The two shorter
 * constructors leave gcHealth, instrumentationState and technologyDetails null and stopTime at -1,
 * so only the twelve-argument constructor fills them. Equality and hashing use just pid, name,
 * techType, hostName, health, availability and startUpTime. Objects that differ only in agent
 * name, GC health, stop time, instrumentation state or technology details therefore count as the
 * same process in sets and maps.
 */
package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.core.status.Availability;
import com.dynatrace.diagnostics.core.status.Health;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

import java.util.Objects;

public class AgentProcess implements Process {
	private final int pid;

	private final String name;

	private final byte techType;

	private final String hostName;

	private final Health health;

	private final Availability availability;

	private final long startUpTime;

	private final String agentName;

	private final Health gcHealth;

	private final long stopTime;

	private final BaseConstants.InstrumentationState instrumentationState;

	private final TechnologyDetails technologyDetails;

	/**
	 * @param pid
	 * @param name
	 * @param techType
	 * @param hostName
	 * @param health
	 * @param availability
	 * @param startUpTime
	 */
	public AgentProcess(
		final int pid,
		final String name,
		final byte techType,
		final String hostName,
		final Health health,
		final Availability availability,
		final long startUpTime
	) {
		this.pid = pid;
		this.name = name;
		this.techType = techType;
		this.hostName = hostName;
		this.health = health;
		this.availability = availability;
		this.startUpTime = startUpTime;
		// With no separate agent name given, the process name stands in for it, so getAgentName
		// returns the same string as getName.
		agentName = name;
		gcHealth = null;
		// -1 is the value Process documents for a process that has not stopped.
		stopTime = -1;
		instrumentationState = null;
		technologyDetails = null;
	}

	/**
	 * Sets the same defaults as the seven-argument constructor, except that the agent name is
	 * taken as given and may differ from the process name.
	 */
	public AgentProcess(
		final int pid,
		final String name,
		final byte techType,
		final String hostName,
		final Health health,
		final Availability availability,
		final long startUpTime,
		final String agentName
	) {
		this.pid = pid;
		this.name = name;
		this.techType = techType;
		this.hostName = hostName;
		this.health = health;
		this.availability = availability;
		this.startUpTime = startUpTime;
		this.agentName = agentName;
		gcHealth = null;
		stopTime = -1;
		instrumentationState = null;
		technologyDetails = null;
	}

	/**
	 * Only constructor that sets GC health, a real stop time, instrumentation state and technology
	 * details; callers may still pass null or -1 for them.
	 */
	public AgentProcess(
		final int pid,
		final String name,
		final byte techType,
		final String hostName,
		final Health health,
		final Health gcHealth,
		final Availability availability,
		final long startUpTime,
		final long stopTime,
		final String agentName,
		final BaseConstants.InstrumentationState instrumentationState,
		final TechnologyDetails technologyDetails
	) {
		this.pid = pid;
		this.name = name;
		this.techType = techType;
		this.hostName = hostName;
		this.health = health;
		this.gcHealth = gcHealth;
		this.availability = availability;
		this.startUpTime = startUpTime;
		this.stopTime = stopTime;
		this.agentName = agentName;
		this.instrumentationState = instrumentationState;
		this.technologyDetails = technologyDetails;
	}

	@Override
	public int getPid() {
		return pid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAgentName() {
		return agentName;
	}

	@Override
	public byte getTechType() {
		return techType;
	}

	@Override
	public String getHostName() {
		return hostName;
	}

	@Override
	public Health getHealth() {
		return health;
	}

	@Override
	public Availability getAvailability() {
		return availability;
	}

	/**
	 * @return startUpTime
	 */
	@Override
	public long getStartUpTime() {
		return startUpTime;
	}

	@Override
	public String getHostAddress() {
		// Returns the host name, so getHostAddress and getHostName always give the same value
		// here.
		return hostName;
	}

	@Override
	public Health getGcHealth() {
		return gcHealth;
	}

	@Override
	public long getStopTime() {
		return stopTime;
	}

	@Override
	public BaseConstants.InstrumentationState getInstrumentationState() {
		return instrumentationState;
	}

	@Override
	public TechnologyDetails getTechnologyDetails() {
		return technologyDetails;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the seven fields that equals compares, which keeps equal objects hashing
		// alike; a field added to one of the two methods must be added to the other.
		return Objects.hash(pid, name, techType, hostName, health, availability, startUpTime);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Uses an exact class match rather than instanceof, so an instance of a subclass never
		// equals a plain AgentProcess.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AgentProcess other = (AgentProcess) obj;
		// Availability and health are compared by identity with !=, while the strings use
		// Objects.equals, which also treats two nulls as equal.
		if (availability != other.availability) {
			return false;
		}
		if (health != other.health) {
			return false;
		}
		if (pid != other.pid) {
			return false;
		}
		if (techType != other.techType) {
			return false;
		}
		if (startUpTime != other.startUpTime) {
			return false;
		}
		if (!Objects.equals(hostName, other.hostName)) {
			return false;
		}
		if (!Objects.equals(name, other.name)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "AgentProcess [pid=" + pid + ", name=" + name + ", techType=" + techType + ", hostName=" + hostName + ", processHealth="
			+ health + ", availability=" + availability + ", startUpTime=" + startUpTime + "]";
	}
}
