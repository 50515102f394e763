/*
 * Shows an agent group as a rounded, bordered box with a gradient background and the group name as
 * a bold header. createFigure builds the header, tooltip and container figure and puts the
 * inherited XYLayout on it. It also sets minimumInsetHeight so that inherited alignment keeps
 * children below the header. refreshVisuals copies the name into the header and tooltip, stretches
 * the header to the group width, and places the figure in the parent at the model's position and
 * size. Dark mode switches the header and gradient colors.
 */
package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;

/**
 * Part implementation for an AgentGroup.
 *
 * An AgentGroup contains cluster of child SystemModel.
 */
public class AgentGroupPart extends AgentContainerPart {
	
	/**
	 * Gray used for the rounded border.
	 */
	private static final Color COLOR_BORDER = new Color(null, 190, 190, 190);
	/**
	 * Header text color in bright mode. In dark mode it becomes the gradient's foreground end.
	 */
	private static final Color COLOR_HEADER = new Color(null, 128, 128, 128);
	
	/**
	 * Gap above the header. It is counted twice in minimumInsetHeight.
	 */
	private static final int INSET_HEADER = 8;

	/**
	 * Set in createFigure. refreshVisuals dereferences these, so it relies on the figure already
	 * being created.
	 */
	private ClusterFigure mainFigure = null;
	private Label tooltipFigure = null;
	private Label headerFigure = null;
	
	// performance: reuse
	private Rectangle bounds = new Rectangle();

	@Override
	protected void refreshVisuals() {
		AgentGroupModel model = getAgentGroupModel();

		tooltipFigure.setText(model.getName());
		headerFigure.setText(model.getName());
		headerFigure.setForegroundColor(getAgentGroupModel().isDarkMode() ? AreaPart.COLOR_HEADER_DARKMODE : COLOR_HEADER);
		// Reads the constraint set in createFigure and replaces its size with the group width and
		// the label's preferred height, keeping the location.
		Rectangle headerBounds = (Rectangle) layout.getConstraint(headerFigure);
		headerBounds.setSize(model.getSize().width, headerFigure.getPreferredSize().height);
		layout.setConstraint(headerFigure, headerBounds);

		// The reused bounds rectangle becomes this part's constraint in the parent's layout.
		bounds.setLocation(model.getPosition());
		bounds.setSize(model.getSize());
		((GraphicalEditPart)getParent()).setLayoutConstraint(this, figure, bounds);
	}

	@Override
	protected IFigure createFigure() {
		headerFigure = new Label("");
		headerFigure.setFont(ClientConstants.FONT_SYSTEM_BOLD);
		headerFigure.setForegroundColor(getAgentGroupModel().isDarkMode() ? AreaPart.COLOR_HEADER_DARKMODE : COLOR_HEADER);
		
		tooltipFigure = new Label("");
		mainFigure = new ClusterFigure();
		mainFigure.setToolTip(tooltipFigure);
		mainFigure.setLayoutManager(layout);
		mainFigure.setBorder(new RoundRectBorder(COLOR_BORDER, 2, 15, 15));
		mainFigure.setOpaque(false);
		mainFigure.add(headerFigure);

		// Example: a header with preferred height 14 gives 14 + 2*8 = 30, so aligned children
		// start at y 30 or lower down.
		minimumInsetHeight = headerFigure.getPreferredSize().height + (INSET_HEADER * 2);
		// Width and height of -1 let XYLayout use the label's preferred size until refreshVisuals
		// sets the width.
		layout.setConstraint(headerFigure, new Rectangle(-1, INSET_HEADER, -1, -1));

		return mainFigure;
	}
	
	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
	}
	
	public AgentGroupModel getAgentGroupModel() {
		return (AgentGroupModel) getSystemModel();
	}
	
	/**
	 * Fills the client area with a vertical gradient before painting the border and children.
	 */
	private class ClusterFigure extends Figure {
		@Override
		public void paint(Graphics graphics) {
			final Color background = graphics.getBackgroundColor();
			final Color foreground = graphics.getForegroundColor();
			graphics.setBackgroundColor(getAgentGroupModel().isDarkMode() ? getAgentGroupModel().getThemeBackgroundColor() : COLOR_BACKGROUND_BRIGHT);
			graphics.setForegroundColor(getAgentGroupModel().isDarkMode() ? COLOR_HEADER : COLOR_BACKGROUND_DARK);
			graphics.fillGradient(getClientArea(), true);
			// The caller's colors are restored so the border and children paint with the colors
			// they were given.
			graphics.setBackgroundColor(background);
			graphics.setForegroundColor(foreground);
			super.paint(graphics);
		}
	}
	
}
