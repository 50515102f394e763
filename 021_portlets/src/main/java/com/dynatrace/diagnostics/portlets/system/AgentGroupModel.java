package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.layout.SystemVisualData;
import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;

/**
 * Container with cluster of AgentModels
 *
 */
public class AgentGroupModel extends AgentModel {
	
	/**
	 * Defines a new group.
	 * @param agentGroupId
	 * @param agentGroupConfig
	 * @param bounds
	 * @param systemVisualData
	 */
	public AgentGroupModel(String agentGroupId, AgentGroupConfig agentGroupConfig, Rectangle bounds, SystemVisualData systemVisualData) {
		super(agentGroupId, agentGroupId, agentGroupConfig, bounds, systemVisualData);
	}

	@Override
	protected void initializeAgentModel() {
		// A group is never smaller than 40x40; bounds is synced to the clamped size.
		if (size.width < 40)
			size.width = 40;
		if (size.height < 40)
			size.height = 40;
		bounds.setSize(size.width, size.height);
	}

	@Override
	public String getName() {
		return getAgentGroupId();
	}

	@Override
	public String getToolTip() {
		return getAgentGroupId();
	}
	
	@Override
	protected boolean isResizeable() {
		return true;
	}
	
	/**
	 * Goes through all child agenst and resizes the agent groups
	 * size so that all agents are within bounds.
	 */
	public void calculateBounds() {
		// The group only grows: each dimension becomes the larger of its current size and the
		// children's span, so it never shrinks here.
		org.eclipse.draw2d.geometry.Dimension newSize = internalCalculateBounds();
		int width = size.width;
		int height = size.height;
		if (newSize.width > width)
			width = newSize.width;
		if (newSize.height > height)
			height = newSize.height;
		setSize(width, height);
	}
	
	/**
	 * Returns the size the group needs to hold all children, measured from the group's origin,
	 * since child positions are relative to it. Example: children at (10,50) and (100,50), both
	 * 64x64, give 164x114. With no children it returns 0x0, which leaves the size unchanged.
	 */
	private org.eclipse.draw2d.geometry.Dimension internalCalculateBounds() {
		org.eclipse.draw2d.geometry.Dimension newSize = new org.eclipse.draw2d.geometry.Dimension();
		org.eclipse.draw2d.geometry.Point end = new org.eclipse.draw2d.geometry.Point();
		if (children.size() < 1)
			return newSize;
		
		// The first child seeds the far edges; visiting it again in the loop changes nothing.
		AgentModel agentModel = (AgentModel) children.get(0);
		end.x = agentModel.getPosition().x + agentModel.getSize().width;
		end.y = agentModel.getPosition().y + agentModel.getSize().height;
		for (SystemModel model : children) {
			// A copy is translated so the point returned by getPosition is not moved.
			org.eclipse.draw2d.geometry.Point pointEnd = new org.eclipse.draw2d.geometry.Point(((AgentModel) model).getPosition());
			pointEnd.translate(((AgentModel) model).getSize());
			if (pointEnd.x > end.x)
				end.x = pointEnd.x;
			if (pointEnd.y > end.y)
				end.y = pointEnd.y;
		}
		newSize.width = end.x;
		newSize.height = end.y;
		return newSize;
	}
	
	@Override
	public void dispose() {
		// Disposing a group disposes each of its children.
		for (SystemModel model : getChildren())
			model.dispose();
	}
	
}
