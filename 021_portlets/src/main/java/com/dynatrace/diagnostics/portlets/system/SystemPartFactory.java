/*
 * Maps each system model to a new GEF edit part by its runtime type and keeps a registry from
 * model to part. The area part is held separately as the root, and a new one replaces it for each
 * AreaModel passed in. SystemModel.removeChild and removeAllChildren call remove so the registry
 * drops parts of removed models.
 */
package com.dynatrace.diagnostics.portlets.system;

import java.util.HashMap;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * This is a factory for the creation of edit parts for the system models.
 */
public class SystemPartFactory implements EditPartFactory {


	private AreaPart rootAreaPart = null;


	/** Edit parts created for the models, except the root area part */
	private HashMap<SystemModel, EditPart> registry = null;


	public SystemPartFactory() {
		this.registry = new HashMap<SystemModel, EditPart>();
	}


	public EditPart createEditPart(EditPart context, Object model) {
		EditPart result = null;
		if (model instanceof AreaModel) {
			this.rootAreaPart = new AreaPart();
			result = this.rootAreaPart;
		}
		else if (model instanceof AgentGroupModel) {
			result = new AgentGroupPart();
		}
		else if (model instanceof AgentInstanceModel) {
			result = new AgentInstancePart((AgentInstanceModel) model);
		}
		else if (model instanceof AgentInstanceLinkModel) {
			result = new AgentInstanceLinkPart();
		}
		else {
			// Unknown model types get no part and are not registered.
			return null;
		}
		result.setModel(model);
		// The root area part is never put into the registry, so getEditPart returns null for the
		// AreaModel.
		if (result != this.rootAreaPart) {
			this.registry.put((SystemModel) model, result);
		}
		return result;
	}


	public AreaPart getRootAreaPart() {
		return this.rootAreaPart;
	}


	public EditPart remove(SystemModel key) {
		return this.registry.remove(key);
	}


	public EditPart getEditPart(SystemModel key) {
		return this.registry.get(key);
	}

}
