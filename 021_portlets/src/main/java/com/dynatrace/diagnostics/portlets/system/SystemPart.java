package com.dynatrace.diagnostics.portlets.system;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * The basic edit part of the system portlet. The task of an edit part is to translate model changes into changes within the Graphical UI.<br>
 * For the graphical part, an edit part is responsible to create, show and remove visual representation of a model element within the graphical view.<br>
 * Edit parts are arranged in a hierarchical order, just like the model, a relation between edit part and model is a one-to-one relation.
 * 
 * This is the top-level class of all edit parts.
 */
public abstract class SystemPart extends AbstractGraphicalEditPart implements PropertyChangeListener {


	@Override
	public void activate() {
		super.activate();
		// The listener is registered only once the part is active. deactivate removes it before
		// the superclass deactivates, mirroring this order.
		getSystemModel().addPropertyChangeListener(this);
	}


	@Override
	public void deactivate() {
		getSystemModel().removePropertyChangeListener(this);
		super.deactivate();
	}


	@Override
	protected List<?> getModelChildren() {
		// The live model list, which GEF compares with the current child parts on refreshChildren.
		return getSystemModel().getChildren();
	}


	public SystemModel getSystemModel() {
		return (SystemModel) getModel();
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Every event, whatever its name, refreshes both children and visuals.
		refreshChildren();
		refreshVisuals();
	}

}
