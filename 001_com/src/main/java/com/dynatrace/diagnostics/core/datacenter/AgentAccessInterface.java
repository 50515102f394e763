package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ComponentRecord;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.SessionRecordingStateUpdate;
import com.dynatrace.diagnostics.server.shared.CollectorAgentsInfo;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;

/**
 * Access to the agents, collectors and components connected right now, plus forwarding of session
 * recording state updates.
 */
public interface AgentAccessInterface {

	/**
	 * Gets a filtered collection of agent info objects of agents known to the
	 * server at the moment.
	 * 
	 * @param requestSystemProfileStats
	 *            - true if reply should contain information on number of
	 *            requests for each system profile since agent startup
	 * @param filter
	 *            predicate used for filtering
	 * @return filtered collection of agent info objects, as defined above
	 */
	Collection<AgentInfo> getLiveConnectedAgents(boolean requestSystemProfileStats,
			Predicate<? super ServerAgentRecord> filter);
	
	/**
	 * Same query as the filtered overload, without a predicate.
	 */
	Collection<AgentInfo> getLiveConnectedAgents(boolean requestSystemProfileStats);
	
	/**
	 * This filter takes an AgentRecord, not a ServerAgentRecord.
	 */
	Collection<CollectorAgentsInfo> getCollectorAgentsInfos(Predicate<AgentRecord> filter);
	
	void updateSessionRecordingState(SessionRecordingStateUpdate sessionRecordingStateUpdate);

	Collection<ComponentRecord> getLiveConnectedComponents(ComponentRecord component);
}
