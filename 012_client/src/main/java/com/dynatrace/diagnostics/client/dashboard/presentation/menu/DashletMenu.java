package com.dynatrace.diagnostics.client.dashboard.presentation.menu;

import com.dynatrace.diagnostics.client.dashboard.actions.CustomizePortletAction;
import com.dynatrace.diagnostics.client.dashboard.actions.EditDashletFilterAction;
import com.dynatrace.diagnostics.client.dashboard.actions.RefreshDashletAction;
import com.dynatrace.diagnostics.client.dashboard.actions.ReportDashletAction;
import com.dynatrace.diagnostics.client.dashboard.presentation.PresentablePartMenuInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;

/**
 * The menu of a dashlet's tab: the dashlet's actions (refresh, properties, filter, report,
 * close), each working on the dashlet's viewer, and the site's own entries (size, move ...).
 */
public class DashletMenu implements PresentablePartMenuInterface {

	private final IStackPresentationSite site;
	/** the dashlet actions of the menu shown last; made anew for each dashlet */
	private AbstractDashletAction[] actions = new AbstractDashletAction[0];
	private MenuManager menuManager;

	public DashletMenu(IStackPresentationSite site) {
		this.site = site;
	}

	public void show(Control parent, Point displayCoordinates, IPresentablePart currentSelection, PortletConfig<?> portletConfig) {
		dispose();
		AbstractPortletViewer<?, ?> viewer = portletConfig == null ? null : AbstractPortletViewer.getViewer(portletConfig);
		menuManager = new MenuManager();
		// without a viewer there is no dashlet to act on; the site's entries remain
		if (viewer != null) {
			actions = new AbstractDashletAction[] { new RefreshDashletAction(), new CustomizePortletAction(), new EditDashletFilterAction(),
					new ReportDashletAction(), new CloseDashletAction() };
			for (int i = 0; i < actions.length; i++) {
				actions[i].setViewer(viewer);
				// closing stands apart from the rest
				if (i == actions.length - 1) {
					menuManager.add(new Separator());
				}
				menuManager.add(actions[i]);
			}
			menuManager.add(new Separator());
		}
		site.addSystemActions(menuManager);
		Menu menu = menuManager.createContextMenu(parent);
		menu.setLocation(displayCoordinates);
		menu.setVisible(true);
	}

	public void dispose() {
		if (menuManager != null) {
			menuManager.dispose();
			menuManager = null;
		}
		for (AbstractDashletAction action : actions) {
			action.dispose();
		}
		actions = new AbstractDashletAction[0];
	}
}
