/*
 * Draws an agent-instance link as a dashed, 3-pixel orange polyline connection. It installs no
 * edit policies, so the link has no editing behavior of its own.
 */
package com.dynatrace.diagnostics.portlets.system;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class AgentInstanceLinkPart extends AbstractConnectionEditPart {

	private static final Color LINK_COLOR = new Color(null, 240, 152, 0);
	private static final int LINK_WIDTH = 3;
	
	@Override
	protected IFigure createFigure() {
		PolylineConnection mainFigure = new PolylineConnection();
		mainFigure.setLineWidth(LINK_WIDTH);
		mainFigure.setLineStyle(SWT.LINE_DASH);
		mainFigure.setForegroundColor(LINK_COLOR);
		return mainFigure;
	}
	
	/**
	 * Without edit policies, requests on the link produce no commands.
	 */
	@Override
	protected void createEditPolicies() {
		// no edit policies
	}
	
}
