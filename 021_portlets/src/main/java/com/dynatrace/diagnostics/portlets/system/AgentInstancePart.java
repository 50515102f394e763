/*
 * Renders one agent instance as a graph node in a GEF diagram, with an icon, a state image, an
 * alias label, a description label and a tooltip. createFigure builds these figures and must run
 * before refreshVisuals, which reads the model into them, swaps in new label fonts and sizes the
 * node from the figure's preferred size. refreshVisuals then applies or clears the selection
 * highlight, sets the layout constraint and may grow or shift the parent group. The selection
 * policy and propertyChange both lead back to refreshVisuals, except that link events refresh
 * connections. A single anchor serves every connection in both directions.
 */
package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.BorderLayout;
import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class AgentInstancePart extends SystemPart implements NodeEditPart {
	private static final int BORDER_MARGIN_SIZE = 5;
	private static final Color COLOR_BACKGROUND_SELECTED = new Color(null, 200, 240, 255);
	private static final Color COLOR_BACKGROUND_SELECTED_DARKMODE = new Color(null, 120, 120, 120);

	private Figure mainFigure = null;
	private ImageFigure iconFigure = null;
	private ImageFigure stateFigure = null;
	private Label aliasFigure = null;
	private Label descriptionFigure = null;
	private Label tooltipFigure = null;

	private ChopboxAnchor anchor = null;
	private AgentInstanceModel model = null;
	/**
	 * Written only by AgentInstanceSelectionEditPolicy and read by refreshVisuals, so the
	 * highlight survives any later refresh.
	 */
	private boolean isSelected = false;

	/**
	 * Reused on every refresh; the location comes from the model and the size from the figure's
	 * preferred size, and calculateParentSize reads it afterwards.
	 */
	private Rectangle bounds = new Rectangle();

	public AgentInstancePart(AgentInstanceModel model) {
		this.model = model;
	}

	protected void refreshVisuals() {
		AgentInstanceModel model = getAgentInstanceModel();
		// All figure fields are null until createFigure has run, so this must not be called before
		// the figure exists.
		stateFigure.setImage(model.getSateSymbol());
		iconFigure.setImage(model.getSymbol());
		tooltipFigure.setText(model.getToolTip());
		aliasFigure.setText(model.getAgentAlias());
		// A new font is made on each refresh, and the old one is disposed only after the label
		// holds the new one, so the label never paints with a disposed font.
		Font oldFont = aliasFigure.getFont();
		aliasFigure.setFont(new Font(null, ClientConstants.FONT_SYSTEM_NAME,
				model.getAgentLabelFontSize(), SWT.NORMAL));
		oldFont.dispose();
		descriptionFigure.setText(model.getName());
		oldFont = descriptionFigure.getFont();
		descriptionFigure.setFont(new Font(null, ClientConstants.FONT_SYSTEM_NAME,
				model.getAgentLabelFontSize(), SWT.NORMAL));
		oldFont.dispose();

		// re-layout the main figure so its preferred size reflects the new content
		mainFigure.validate();
		mainFigure.repaint();

		// obtain model bounds
		bounds.setLocation(model.getPosition());
		// The preferred size is used instead of the model size, so the node always fits its
		// current text and images.
		bounds.setSize(mainFigure.getPreferredSize());

		// test if we have to highlight this node
		if (isSelected) {
			// Applied on every refresh because the chosen colour depends on the model's dark-mode
			// flag, which can change between refreshes.
			performSelection();
		} else {
			performDeselection();
		}

		// ready to set constraints
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, figure, bounds);

		// do we have to resize our parent?
		calculateParentSize();
	}

	/**
	 * Acts only when the parent is an AgentGroupPart. If the node reaches past the group, the
	 * group grows to the node's far edge plus BORDER_MARGIN_SIZE: a 100x80 group and a node at
	 * x=90 with width 30 give 120 > 100, so the width becomes 125. The margin is added only when
	 * the edge overflows.
	 */
	public void calculateParentSize() {
		// we want to resize our parent if required
		boolean modified = false;

		EditPart parentPart = getParent();
		if (parentPart != null && parentPart instanceof AgentGroupPart) {
			AgentGroupModel parentModel = (AgentGroupModel) parentPart.getModel();
			Dimension initialSize = parentModel.getSize();
			Point initialPosition = parentModel.getPosition();
			int margin = BORDER_MARGIN_SIZE; // keep some sort of border

			// find out max x,y of all the children
			int maxX = initialSize.width;
			int maxY = initialSize.height;
			if (bounds.x + bounds.width > maxX) {
				maxX = bounds.x + bounds.width + margin;
			}
			if (bounds.y + bounds.height > maxY) {
				maxY = bounds.y + bounds.height + margin;
			}

			// new dimension?
			if (maxX > initialSize.width || maxY > initialSize.height) {
				// set parent size
				modified = true;
				parentModel.setSize(new Dimension(maxX, maxY));
			}

			// check x boundaries since this may mean the content moved
			if (bounds.x < 0) {
				modified = true;
				parentModel.setPosition(new Point(initialPosition.x + bounds.x, initialPosition.y));
				// The size is read again here because the growth step above may already have
				// changed it.
				Dimension currentDimension = parentModel.getSize();
				parentModel.setSize(new Dimension(currentDimension.width - bounds.x,
						currentDimension.height));
				for (SystemModel systemModel : parentModel.getChildren()) {
					if (systemModel instanceof AgentInstanceModel) {
						AgentModel thisModel = (AgentModel) systemModel;
						thisModel.setPosition(thisModel.getPosition().x - bounds.x,
								thisModel.getPosition().y);
					}
				}
			}

			// check y boundaries since this may mean the content moved
			if (bounds.y < 0) {
				modified = true;
				parentModel.setPosition(new Point(initialPosition.x, initialPosition.y + bounds.y));
				Dimension currentDimension = parentModel.getSize();
				parentModel.setSize(new Dimension(currentDimension.width, currentDimension.height
						- bounds.y));
				for (SystemModel systemModel : parentModel.getChildren()) {
					if (systemModel instanceof AgentInstanceModel) {
						AgentModel thisModel = (AgentModel) systemModel;
						thisModel.setPosition(thisModel.getPosition().x, thisModel.getPosition().y
								- bounds.y);
					}
				}
			}

			// check if our grand parent also needs to be resized
			if (modified) {
				// The area then realigns all its models so that the larger group still fits.
				EditPart areaPart = parentPart.getParent();
				if (areaPart instanceof AreaPart) {
					((AreaPart) areaPart).alignAllModelsNoReset();
				}
			}
		}
	}

	protected IFigure createFigure() {

		iconFigure = new ImageFigure();
		iconFigure.setOpaque(false);
		// Horizontal layout aligned bottom-right on the minor axis, so the state image sits at the
		// lower edge of the icon figure.
		ToolbarLayout toolbarLayout = new ToolbarLayout(true); // horizontal
		toolbarLayout.setStretchMinorAxis(false);
		toolbarLayout.setMinorAlignment(ToolbarLayout.ALIGN_BOTTOMRIGHT);
		iconFigure.setLayoutManager(toolbarLayout);

		stateFigure = new ImageFigure();
		iconFigure.add(stateFigure);

		// add tooltip
		tooltipFigure = new Label("");
		// The tooltip is attached to the icon only, so it shows only when hovering over the icon
		// area.
		iconFigure.setToolTip(tooltipFigure);

		aliasFigure = new Label("");
		// Initial fonts use the model's label size; refreshVisuals replaces them and deactivate
		// disposes whichever is current.
		aliasFigure.setFont(new Font(null, ClientConstants.FONT_SYSTEM_NAME, model
				.getAgentLabelFontSize(), SWT.NORMAL));
		aliasFigure.setOpaque(false);

		descriptionFigure = new Label("");
		descriptionFigure.setFont(new Font(null, ClientConstants.FONT_SYSTEM_NAME, model
				.getAgentLabelFontSize(), SWT.NORMAL));
		descriptionFigure.setOpaque(false);

		mainFigure = new Figure();
		mainFigure.setOpaque(false);

		BorderLayout agentInstanceLayout = new BorderLayout();
		mainFigure.setLayoutManager(agentInstanceLayout);
		mainFigure.setBorder(new MarginBorder(5));

		mainFigure.add(descriptionFigure);
		mainFigure.add(aliasFigure);
		mainFigure.add(iconFigure);

		// The icon is placed on top, the alias in the centre and the description below.
		agentInstanceLayout.setConstraint(descriptionFigure, BorderLayout.BOTTOM);
		agentInstanceLayout.setConstraint(aliasFigure, BorderLayout.CENTER);
		agentInstanceLayout.setConstraint(iconFigure, BorderLayout.TOP);

		// Connections end at the centre of the node rather than at its edge.
		anchor = new ChopboxAnchor(mainFigure) {
			public Point getLocation(Point reference) {
				// SINGLETON is a shared scratch rectangle, so only the new Point built from it is
				// returned.
				Rectangle r = Rectangle.SINGLETON;
				r.setBounds(getBox());
				// Shifting by -1 and growing by 1 still yields the centre: a box (10,10,40,20)
				// becomes (9,9,41,21), and its centre (29.5,19.5) rounds to (30,20).
				r.translate(-1, -1);
				r.resize(1, 1);
				// Converts the point to absolute coordinates, as connection routing expects.
				getOwner().translateToAbsolute(r);
				float centerX = r.x + 0.5f * r.width;
				float centerY = r.y + 0.5f * r.height;
				return new Point(Math.round(centerX), Math.round(centerY));
			}
		};

		return mainFigure;
	}

	protected void createEditPolicies() {

		// The policy's show and hide callbacks set isSelected and refresh the node.
		installEditPolicy("Selection Feedback", new AgentInstanceSelectionEditPolicy());

	}

	public void deactivate() {
		super.deactivate();

		// dispose all resource fonts
		aliasFigure.getFont().dispose();
		descriptionFigure.getFont().dispose();
	}

	/**
	 * Returns the children of the model as a <code>List</code>.
	 */
	protected List<?> getModelChildren() {
		return getAgentInstanceModel().getChildren();
	}

	public AgentInstanceModel getAgentInstanceModel() {
		return (AgentInstanceModel) getModel();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Link events refresh only the connections; any other property, such as size or position,
		// triggers a full visual refresh.
		if (evt.getPropertyName().equals("outgoinglink")) {
			refreshSourceConnections();
		} else if (evt.getPropertyName().equals("incominglink")) {
			refreshTargetConnections();
		} else {
			refreshVisuals();
		}
	}

	/**
	 * Returns the model's source connections as a <code>List</code>.
	 */
	protected List<?> getModelSourceConnections() {
		return getAgentInstanceModel().getOutgoingLinks();
	}

	/**
	 * Returns the model's target connections as a <code>List</code>.
	 */
	protected List<?> getModelTargetConnections() {
		return getAgentInstanceModel().getIncomingLinks();
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		// All four anchor methods return this one centre anchor, whatever the connection or
		// request.
		return anchor;
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return anchor;
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return anchor;
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return anchor;
	}

	private class AgentInstanceSelectionEditPolicy extends SelectionEditPolicy {

		protected void hideSelection() {
			isSelected = false;
			refreshVisuals();
		}

		protected void showSelection() {
			isSelected = true;
			refreshVisuals();
		}

	}

	/**
	 * Resets all four figures to transparent with no background, undoing performSelection.
	 */
	private void performDeselection() {
		iconFigure.setOpaque(false);
		iconFigure.setBackgroundColor(null);
		aliasFigure.setOpaque(false);
		aliasFigure.setBackgroundColor(null);
		descriptionFigure.setOpaque(false);
		descriptionFigure.setBackgroundColor(null);
		mainFigure.setOpaque(false);
		mainFigure.setBackgroundColor(null);
	}

	private void performSelection() {
		iconFigure.setOpaque(true);
		// The colour is chosen per figure on each call from the model's dark-mode flag.
		iconFigure.setBackgroundColor(getAgentInstanceModel().isDarkMode() ? COLOR_BACKGROUND_SELECTED_DARKMODE
				: COLOR_BACKGROUND_SELECTED);
		aliasFigure.setOpaque(true);
		aliasFigure.setBackgroundColor(getAgentInstanceModel().isDarkMode() ? COLOR_BACKGROUND_SELECTED_DARKMODE
				: COLOR_BACKGROUND_SELECTED);
		descriptionFigure.setOpaque(true);
		descriptionFigure.setBackgroundColor(getAgentInstanceModel().isDarkMode() ? COLOR_BACKGROUND_SELECTED_DARKMODE
				: COLOR_BACKGROUND_SELECTED);
		mainFigure.setOpaque(true);
		mainFigure.setBackgroundColor(getAgentInstanceModel().isDarkMode() ? COLOR_BACKGROUND_SELECTED_DARKMODE
				: COLOR_BACKGROUND_SELECTED);
	}
}
