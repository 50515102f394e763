package com.dynatrace.diagnostics.client.dashboard.presentation;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.presentations.IPresentablePart;

/**
 * A popup menu a folder presentation shows for its parts (the dashlet menu, the list of the
 * folder's dashlets).
 */
public interface PresentablePartMenuInterface {

	/**
	 * Shows the menu at the given display location, for the given part and the config of the
	 * selected dashlet.
	 */
	void show(Control parent, Point displayCoordinates, IPresentablePart currentSelection, PortletConfig<?> portletConfig);

	void dispose();
}
