package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.analytics.AgentGroupReferenceInterface;
import com.dynatrace.diagnostics.sdk.analytics.AgentReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Special version of the {@link AgentBreakdownRecord} ,
 * fitted to represent data from more than one agent
 * 
 */
@IgnoredBySerializers("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory") //$NON-NLS-1$
public class AgentBreakdownGroupRecord extends AgentBreakdownRecord implements AgentGroupReferenceInterface {

	public AgentBreakdownGroupRecord(String agentID, String agentAdress) {
		super(agentID, agentAdress, agentID);
	}

	/**
	 * Creates a group record for a single {@link AnalyzableAgentRecord}.
	 * 
	 * @param agentGroup
	 */
	public AgentBreakdownGroupRecord(AnalyzableAgentRecord agentGroup) {
		this(resolveAgentGroupID(agentGroup), "]" //$NON-NLS-1$
				+ agentGroup.getHostName() + "["); //$NON-NLS-1$
		// add SubType with respect to the Agent (e.g. mainframe)
		Properties deducedProperties = agentGroup.getProperties();
		// Without properties the subtype is left unchanged.
		if( deducedProperties != null ){
			transactionFlowSubType = deducedProperties.getProperty("mainframe.type"); //$NON-NLS-1$
		}
	}

	/** 
	 * Creates a group record with the given counters.
	 */
	public AgentBreakdownGroupRecord(String agentGroup, String agentGroupName, StatCounter totalTime,
			StatCounter dbTime, StatCounter messagingTime, StatCounter wsTime,
			StatCounter webTime, StatCounter cicsTime, StatCounter rmiTime) {
		super(agentGroup, agentGroupName, agentGroup, totalTime,
				dbTime, messagingTime, wsTime,
				webTime, cicsTime, rmiTime);
	}

	/** Reference containing the information from which agents this Group is summed up */
	Set<AgentReferenceInterface> agents = new HashSet<AgentReferenceInterface>();

	public void addAgent(AgentReferenceInterface agentRef) {
		agents.add(agentRef);
	}

	public void addAgents(Collection<? extends AgentReferenceInterface> subAgents) {
		// A null collection throws NullPointerException.
		agents.addAll(subAgents);
	}

	public Collection<? extends AgentReferenceInterface> getAgents() {
		// Returns a copy, so changes to the result do not reach this record.
		return new ArrayList<AgentReferenceInterface>(agents);
	}

	public String getGroupName() {
		return getAgentGroup();
	}
	
}
