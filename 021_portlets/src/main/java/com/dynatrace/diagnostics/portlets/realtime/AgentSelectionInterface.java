/*
 * Declares the callbacks that pass agent selection changes to an implementer, look up an agent's
 * instance configuration and switch its listening state on or off.
 */
package com.dynatrace.diagnostics.portlets.realtime;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;

import java.util.Collection;

public interface AgentSelectionInterface {

	void agentSelectionChanged(Collection<AgentInfo> agentSelection);
	
	AgentInstanceConfig getAgentInstanceConfig(AgentInfo agentModuleInfo);
	
	void setListening(boolean listening);
	
	boolean isListening();

}
