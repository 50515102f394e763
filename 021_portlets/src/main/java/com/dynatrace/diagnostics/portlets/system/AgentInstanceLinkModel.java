/*
 * Represents a directed link between two agent instances, named from both endpoint names. attach
 * registers it with both endpoint models and detach or dispose removes it again. Each registration
 * or removal makes the endpoint fire a link property change.
 */
package com.dynatrace.diagnostics.portlets.system;

public class AgentInstanceLinkModel extends SystemModel {
	
	/**
	 * Separator in the link's name, e.g. source "A" and target "B" give "A->B".
	 */
	private static final String ID_LINK = "->";
	
	private AgentInstanceModel target = null;
	private AgentInstanceModel source = null;
	
	/**
	 * Construction does not attach the link; attach must be called separately.
	 */
	protected AgentInstanceLinkModel(AgentInstanceModel source, AgentInstanceModel target) {
		super(source.getName() + ID_LINK + target.getName());
		this.source = source;
		this.target = target;
	}
	
	public AgentModel getTarget() {
		return target;
	}

	public AgentModel getSource() {
		return source;
	}	

	/**
	 * Each endpoint is updated only if it is non-null.
	 */
	public void attach() {
		if (target != null)
			target.addOutgoingLink(this);
		if (source != null)
			source.addIncomingLink(this);
	}
	
	public void detach() {
		if (target != null)
			target.removeOutgoingLink(this);
		if (source != null)
			source.removeIncomingLink(this);
	}
	
	@Override
	public void dispose() {
		detach();
	}
	
}
