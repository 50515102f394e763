package com.dynatrace.diagnostics.bootstrap;

import org.osgi.framework.Version;

/**
 * A descriptor holding information about a specific agent. It is used to 
 * evaluate if that agent is supported by a certain Update.
 */
public interface AgentMatchDesc {

	/**
	 * @return the version of the bootstrap of the agent
	 */
	Version getBootstrapVersion();
	
	/**
	 * @return the agent name where the agent runs
	 */
	String getAgentName();
	
	/**
	 * @return the agent host where the agent runs
	 */
	String getAgentHost();
	
	/**
	 * @return the technology type of the agent as byte
	 */
	byte getAgentTechType();
	
}
