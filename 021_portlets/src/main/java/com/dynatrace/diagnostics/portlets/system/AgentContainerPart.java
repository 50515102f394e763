/*
 * Lays out agent child figures on an XYLayout inside a container and moves them so that none
 * starts inside another. When a child is added (an "addChild" event), its y is raised to at least
 * minimumInsetHeight, and alignModel shifts it right of any child it overlaps. If there is no room
 * to the right, it goes below that child. alignAllModels repeats this for every agent child from a
 * reset start point. The layout edit policy turns user moves and resizes into commands that write
 * the new rectangle back into the AgentModel.
 */
package com.dynatrace.diagnostics.portlets.system;

import java.beans.PropertyChangeEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.swt.graphics.Color;

public abstract class AgentContainerPart extends SystemPart {
	
	private static final Logger logger = Logger.getLogger(AgentContainerPart.class.getName());
	
	/**
	 * Colors for subclasses to use in their gradient backgrounds.
	 */
	protected static final Color COLOR_BACKGROUND_BRIGHT = new Color(null, 252, 252, 254);
	protected static final Color COLOR_BACKGROUND_DARK = new Color(null, 220, 240, 255);

	/**
	 * The same XYLayout instance is passed to the layout edit policy and, in AgentGroupPart, set
	 * as the figure's layout manager, so both work on one set of constraints.
	 */
	protected XYLayout layout = null;
	/**
	 * Lowest y a child may take. It stays 0 unless a subclass sets it, as AgentGroupPart does from
	 * its header height.
	 */
	protected int minimumInsetHeight = 0;
	
	// performance: reuse
	private Rectangle bounds = new Rectangle();
	
	protected AgentContainerPart() {
		super();
		// Created in the constructor so it exists before createEditPolicies and a subclass's
		// createFigure use it.
		layout = new XYLayout();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "addChild" triggers alignment; every other event goes straight to super.
		if (evt.getPropertyName().equals("addChild")) {
			AgentModel newModel = (AgentModel) evt.getNewValue();
			SystemModel parentModel = newModel.getParent();
			// This returns before super.propertyChange, so the event is not forwarded for a model
			// without a parent.
			if (parentModel == null) {
				logger.log(Level.FINER, "Cannot align child: parent is not valid.");
				return;
			}
			// Example: with minimumInsetHeight 30, a child added at (10,5) is moved to (10,30)
			// before overlap checks.
			if (newModel.getPosition().y < minimumInsetHeight)
				newModel.setPosition(newModel.getPosition().x, minimumInsetHeight);
			alignModel(newModel);
		}
		super.propertyChange(evt);
	}

	/**
	 * Each sibling occupies its model position plus its figure's preferred size. If that box
	 * contains newModel's position, newModel is moved and checked again from scratch. Example: a
	 * sibling at (0,30) sized 64x64 and a new model at (10,40) give (65,40). If the container's
	 * preferred width were 60, 65 exceeds it, so the result is (0,94).
	 */
	private void alignModel(AgentModel newModel) {
		int posX = 0;
		int posY = 0;
		for (Object obj : getChildren()) {
			SystemPart child = (SystemPart) obj;
			// Skip the part of the model being placed, or it would always overlap itself.
			if (child.getModel() == newModel)
				continue;
			AgentModel childModel = (AgentModel)child.getSystemModel();
			// The shared bounds field is overwritten on each iteration, including inside the
			// recursive calls.
			bounds.setLocation(childModel.getPosition());
			bounds.setSize(child.getFigure().getPreferredSize());
			if (bounds.contains(newModel.getPosition())) {
				// place new model to the right of the overlapped figure
				posX = (bounds.x + bounds.width) + 1;
				posY = newModel.getPosition().y;
				if (posX > getFigure().getPreferredSize().width) {
					// figure cannot be places on the right, place them below the overlapped figure. Each positive x, y coordinate is valid. 
					posX = 0;
					posY = bounds.y + bounds.height;
				}
				newModel.setPosition(posX, posY);
				// The new spot may fall inside another sibling, so every sibling is checked again
				// against it.
				alignModel(newModel);
			}
		}
	}
	
	/**
	 * Every agent child is reset to (0, minimumInsetHeight) and aligned in child order. Earlier
	 * children therefore keep the top-left and later ones are pushed right or down past them.
	 */
	public void alignAllModels() {
		for (Object obj : getChildren()) {
			SystemPart child = (SystemPart) obj;
			if (!(child.getModel() instanceof AgentModel))
				continue;
			AgentModel model = (AgentModel) child.getModel();
			model.setPosition(0, minimumInsetHeight);
			alignModel(model);
		}
	}

	/**
	 * Keeps current positions and only moves children that start inside a sibling.
	 */
	public void alignAllModelsNoReset() {
		for (Object obj : getChildren()) {
			SystemPart child = (SystemPart) obj;
			if (!(child.getModel() instanceof AgentModel))
				continue;
			AgentModel model = (AgentModel) child.getModel();
			alignModel(model);
		}
	}

	// ======================================================================================
	// ==  edit policy stuff
	// ======================================================================================
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new AgentContainerLayoutPolicy(layout));
	}
	
	/**
	 * Operates on child nodes.
	 */
	private static class AgentContainerLayoutPolicy extends XYLayoutEditPolicy {
		AgentContainerLayoutPolicy(XYLayout layout) {
			setXyLayout(layout);
		}
		/**
		 * A move or resize of a child becomes a command carrying the new constraint rectangle.
		 */
		protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
			AgentMoveAndResizeCommand agentMoveAndResizeCommand = new AgentMoveAndResizeCommand();
			agentMoveAndResizeCommand.setParameters(child, constraint);
			return agentMoveAndResizeCommand;
		}
		/**
		 * A null command means this policy offers no create action.
		 */
		protected Command getCreateCommand(CreateRequest request) {
			return null;
		}
		/**
		 * A null command means this policy offers no delete-dependant action.
		 */
		protected Command getDeleteDependantCommand(Request request) {
			return null;
		}
		
	}

	private static class AgentMoveAndResizeCommand extends Command {
		
		private EditPart child = null;
		private Object constraint = null;

		/**
		 * Must be called before execute, which reads both fields.
		 */
		public void setParameters(EditPart child, Object constraint) {
			this.child = child;
			this.constraint = constraint;
		}

		/**
		 * Applies the constraint rectangle as the model's position and size.
		 */
		public void execute() {
			((AgentModel)child.getModel()).setPositionWithSize((org.eclipse.draw2d.geometry.Rectangle)constraint);
		}
		
	}

}
