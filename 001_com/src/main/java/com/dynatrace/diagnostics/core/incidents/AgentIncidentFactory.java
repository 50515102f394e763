/*
 * Declares the operations that create and close agent-, host- and process-related incidents for an
 * implementing factory. Some methods return the affected IncidentRecord, while others, such as the
 * agent-lost, agent-shutdown and capture-disabled operations, return nothing. A close method
 * exists for the agent-lost-or-shutdown, JVM-stuck and capturing-disabled cases.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.datacenter.events.JvmStuckEventRecord;
import com.dynatrace.diagnostics.core.status.HostAvailibilityThresholdInfo;
import com.dynatrace.diagnostics.core.status.Status;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Set;

import javax.annotation.Nonnull;

/** Responsible for creating incidents regarding an agent. */
public interface AgentIncidentFactory extends IncidentFactory {

	/**
	 * Takes the set of infrastructure systems as agent references, like the CPU, memory, network
	 * and disk variants below, which also take a Status.
	 */
	public IncidentRecord createHostAvailableIncident(AgentInfo agentInfo, Set<AgentReference> infrastructureSystems);
	IncidentRecord createHostAvailableThresholdIncident(HostAvailibilityThresholdInfo hostAvailabilityThresholdInfo);
	IncidentRecord createHostCPUUnhealthyIncident(AgentInfo agentInfo, Set<AgentReference> infrastructureSystems, Status status);
	IncidentRecord createHostMemoryUnhealthyIncident(AgentInfo agentInfo, Set<AgentReference> infrastructureSystems, Status status);
	IncidentRecord createHostNetworkUnhealthyIncident(AgentInfo agentInfo, Set<AgentReference> infrastructureSystems, Status status);
	IncidentRecord createHostDiskUnhealthyIncident(AgentInfo agentInfo, Set<AgentReference> infrastructureSystems, Status status);
	IncidentRecord createProcessThresholdViolatedIncident(AgentInfo agentInfo, Set<AgentReference> systemReferences, Status status);
	void closeAgentLostOrShutdownIncident(AgentInfo agentInfo);
	void createAgentLostIncident(AgentInfo agentInfo);
	void createAgentShutdownIncident(@Nonnull AgentInfo agentInfo);
	IncidentRecord createProcessUnhealthyIncident(AgentInfo agentInfo);
	IncidentRecord createJvmStuckIncident(JvmStuckEventRecord jvmStuckEventRecord);
	/**
	 * Identifies the agent by a numeric id and a timestamp, not by AgentInfo, unlike the other
	 * close methods.
	 */
	IncidentRecord closeJVMStuckIncident(int agentId, long timestamp);
	/**
	 * Carries the process details, the test session, and the two integer parameters for memory
	 * exhaustion and grace time directly, instead of a Status.
	 */
	IncidentRecord createSUDOutOfMemoryIncident(AgentInfo agentInfo, long timestamp, String processName, long pid, boolean isSut, boolean hasMemoryUsageData, SessionReference testSessionReference, int memoryExaustionThreshold, int memoryUsageForGraceTime);
	/**
	 * Receives a system profile's old and new names.
	 */
	void systemProfileRenamed(String oldName, String newName);
	void createAgentCapturingDisabledIncident(AgentInfo agentHost, String error);
	void closeAgentCapturingDisabledIncident(AgentInfo agentInfo);
}
