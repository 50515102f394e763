/*
 * Maps an agent, given by system profile and agent name, to its agent group.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.global.AgentGroupReference;

public interface AgentToGroupResolver
{
  public AgentGroupReference findAgentGroupFor(String systemProfileName, String agentName);
}
