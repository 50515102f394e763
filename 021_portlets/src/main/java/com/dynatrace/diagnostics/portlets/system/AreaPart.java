/*
 * Edit part for the area plane, the root content of the graphical view. createFigure builds a main
 * figure that paints a vertical gradient and holds a header figure with title and description
 * labels stacked by a ToolbarLayout. refreshVisuals then fills those labels from the AreaModel and
 * stretches the header to the model's width. It relies on createFigure having run first, since it
 * uses the label and header fields that createFigure assigns.
 */
package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.swt.graphics.Color;

/**
 * The edit part for the area plane which contains agent groups or agent instances, this is the content of the graphical view.
 */
public class AreaPart extends AgentContainerPart {

	private static final Logger logger = Logger.getLogger(AreaPart.class.getName());


	/**
	 * Mid grey, built without a device; used for header text in light mode and for the gradient
	 * background in dark mode.
	 */
	public static final Color COLOR_HEADER = new Color(null, 128, 128, 128);

	public static final Color COLOR_HEADER_DARKMODE = AgentContainerPart.COLOR_BACKGROUND_DARK;

	/**
	 * Vertical offset of the header inside the main figure.
	 */
	private static final int INSET_HEADER = 8;


	private AreaFigure mainFigure = null;

	private Figure headerFigure = null;

	private Label titleFigure = null;

	private Label descriptionFigure = null;


	public AreaPart() {
	}


	@Override
	protected void refreshVisuals() {
		AreaModel model = getAreaModel();
		this.titleFigure.setText(model.getModelId());
		// Text color is re-chosen on every refresh, so a dark mode switch on the model takes
		// effect here.
		this.titleFigure.setForegroundColor(getAreaModel().isDarkMode() ? COLOR_HEADER_DARKMODE : COLOR_HEADER);
		this.descriptionFigure.setText(model.getDescription());
		this.descriptionFigure.setForegroundColor(getAreaModel().isDarkMode() ? COLOR_HEADER_DARKMODE : COLOR_HEADER);
		// Reads back the Rectangle set in createFigure, changes it in place and sets it again so
		// the layout picks up the new size.
		Rectangle headerBounds = (Rectangle) this.layout.getConstraint(this.headerFigure);
		// Width follows the model size and height the header's preferred height; with the default
		// 64x64 model the header is 64 wide.
		headerBounds.setSize(model.getSize().width, this.headerFigure.getPreferredSize().height);
		this.layout.setConstraint(this.headerFigure, headerBounds);
	}


	protected IFigure createFigure() {

		this.titleFigure = new Label("");
		this.titleFigure.setTextAlignment(PositionConstants.CENTER);
		this.titleFigure.setFont(ClientConstants.FONT_SYSTEM_PLUS_3_BOLD);
		this.titleFigure.setForegroundColor(getAreaModel().isDarkMode() ? COLOR_HEADER_DARKMODE : COLOR_HEADER);

		this.descriptionFigure = new Label("");
		this.descriptionFigure.setTextAlignment(PositionConstants.CENTER);
		this.descriptionFigure.setFont(ClientConstants.FONT_SYSTEM_PLUS_1_NORMAL);
		this.descriptionFigure.setForegroundColor(getAreaModel().isDarkMode() ? COLOR_HEADER_DARKMODE : COLOR_HEADER);

		this.headerFigure = new Figure();
		ToolbarLayout toolbarLayout = new ToolbarLayout();
		toolbarLayout.setMinorAlignment(ToolbarLayout.ALIGN_TOPLEFT);
		this.headerFigure.setLayoutManager(toolbarLayout);
		this.headerFigure.add(this.titleFigure);
		this.headerFigure.add(this.descriptionFigure);

		// The inherited layout manager positions the header and the agent figures added later.
		this.mainFigure = new AreaFigure();
		this.mainFigure.setLayoutManager(this.layout);
		this.mainFigure.setOpaque(false);
		this.mainFigure.add(this.headerFigure);
		// Only the y offset is fixed here; refreshVisuals replaces the width and height.
		this.layout.setConstraint(this.headerFigure, new Rectangle(-1, INSET_HEADER, -1, -1));
		return this.mainFigure;
	}


	/**
	 * The area is the background plane and cannot be selected.
	 */
	public boolean isSelectable() {
		return false;
	}


	@Override
	protected void createEditPolicies() {
		// Installed before the superclass policies are added.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		super.createEditPolicies();
	}


	private class AreaFigure extends Figure {

		@Override
		public void paint(Graphics graphics) {
			Color background = graphics.getBackgroundColor();
			Color foreground = graphics.getForegroundColor();
			// Dark mode draws grey into the theme background color; light mode goes from the
			// bright to the dark container color.
			graphics.setBackgroundColor(AreaPart.this.getAreaModel().isDarkMode() ? COLOR_HEADER : AgentContainerPart.COLOR_BACKGROUND_DARK);
			graphics.setForegroundColor(AreaPart.this.getAreaModel().isDarkMode() ? AreaPart.this.getAreaModel().getThemeBackgroundColor() : AgentContainerPart.COLOR_BACKGROUND_BRIGHT);
			graphics.fillGradient(getClientArea(), true);
			// Colors are restored so children do not paint with the gradient colors.
			graphics.setBackgroundColor(background);
			graphics.setForegroundColor(foreground);
			try {
				super.paint(graphics);
			}
			catch (Exception error) {
				// Paint errors from children are logged at FINEST and swallowed, so the gradient
				// still shows.
				logger.log(Level.FINEST, "Failed to draw AreaFigure.", error);
			}
		}

	}


	private AreaModel getAreaModel() {
		return (AreaModel) getSystemModel();
	}

}
