/*
 * Looks up agent group references for a system profile, either all of them for an agent type or a
 * single one picked by file name.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.global.AgentGroupReference;

import java.util.Set;

public interface  AgentGroupProviderInterface {
	public Set<AgentGroupReference> getAgentGroupReferences(final String profileName, final String agentType);
	public AgentGroupReference getAgentGroupReference(final String profileName, final String fileName, final String agentType); 
}
