package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * Model for an area plane, an area can hold agent groups and agent instances.
 */
public class AreaModel extends SystemModel {


	private SystemViewComponent systemViewComponent = null;


	private ApplicationConfig applicationConfig = null;


	protected Dimension size = null;


	/**
	 * Constructor.
	 * 
	 * @param applicationConfig system profile configuration
	 * @param systemViewComponent
	 */
	public AreaModel(ApplicationConfig applicationConfig, SystemViewComponent systemViewComponent) {
		// The profile name is the superclass model ID and also what getModelId returns.
		super(applicationConfig.getName());
		this.applicationConfig = applicationConfig;
		this.systemViewComponent = systemViewComponent;
		// Starting size until setSize is called. This Dimension is mutated in place afterwards and
		// never replaced.
		this.size = new Dimension(64, 64);
	}


	/**
	 * Gets the system view component.
	 * 
	 * @return system view component
	 */
	public SystemViewComponent getSystemViewComponent() {
		return systemViewComponent;
	}


	@Override
	public String getModelId() {
		return this.applicationConfig.getName();
	}


	/**
	 * Gets the description of the application configuration.
	 * 
	 * @return description
	 */
	public String getDescription() {
		return this.applicationConfig.getDescription();
	}


	/**
	 * Sets the size of the area and fires a size property change event.
	 * 
	 * @param width
	 * @param height
	 */
	public void setSize(int width, int height) {
		this.size.width = width;
		this.size.height = height;
		// The old value is null, so PropertyChangeSupport always fires. Passing the same mutated
		// Dimension as both old and new would be dropped as unchanged.
		firePropertyChange(SystemModel.PROPERTYCHANGEEVENT_SIZE, null, this.size);
	}


	public Dimension getSize() {
		// Returns the live Dimension. Changing it directly resizes the area without a size event.
		return this.size;
	}


	@Override
	public void dispose() {
		// Only direct children are disposed here. Deeper levels depend on each child's own
		// dispose.
		for (SystemModel model : getChildren()) {
			model.dispose();
		}
	}


	/**
	 * Gets all agent instances of this area.
	 * 
	 * @return list of agent instances
	 */
	public List<AgentInstanceModel> getAllAgentInstanceModels() {
		ArrayList<AgentInstanceModel> agentInstances = new ArrayList<AgentInstanceModel>();
		// Children must be agent instances or agent groups, and group children must all be agent
		// instances. Any other type throws ClassCastException in the casts below.
		for (SystemModel model : getChildren()) {
			if (model instanceof AgentInstanceModel) {
				agentInstances.add((AgentInstanceModel) model);
			}
			else {
				AgentGroupModel clusterModel = (AgentGroupModel) model;
				for (SystemModel clusterChildModel : clusterModel.getChildren()) {
					agentInstances.add((AgentInstanceModel) clusterChildModel);
				}
			}
		}
		return agentInstances;
	}


	/**
	 * Gets all temporary agent instances of this area.
	 * 
	 * @return list of temporary agent instances
	 */
	public List<AgentInstanceModel> getAllTemporaryAgentInstanceModels() {
		ArrayList<AgentInstanceModel> agentInstances = new ArrayList<AgentInstanceModel>();
		for (SystemModel model : getChildren()) {
			if (model instanceof AgentInstanceModel) {
				if (model.isTemporary()) {
					agentInstances.add((AgentInstanceModel) model);
				}
			}
			else {
				AgentGroupModel clusterModel = (AgentGroupModel) model;
				for (SystemModel clusterChildModel : clusterModel.getChildren()) {
					if (clusterChildModel.isTemporary()) {
						agentInstances.add((AgentInstanceModel) clusterChildModel);
					}
				}
			}
		}
		return agentInstances;
	}

}
