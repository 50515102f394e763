/*
 * Holds one agent group reference together with its display name and a flag telling whether it is
 * chosen, as a mutable row object.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.global.AgentGroupReference;

public class AgentGroupSelection {
	
	private boolean selected = false;
	public boolean isSelected() {  return selected;  };
	public void setSelected(boolean selected) { this.selected = selected; };

	private AgentGroupReference agentGroup = null;
	public AgentGroupReference getAgentGroup() { return this.agentGroup; };
	public void setAgentGroup(AgentGroupReference agentGroup) { this.agentGroup = agentGroup; };
	
	private String name = null;
	public String getName() {  return name;  };
	public void setName(String name) {this.name = name;};
	
	/**
	 * Sets all three fields at once, with no checks, so a null group or name is stored as given.
	 */
	public AgentGroupSelection(AgentGroupReference agentGroup, boolean selected, String name) {
		super();
		this.agentGroup = agentGroup;
		this.selected = selected;
		this.name = name;		
	};
	
}
