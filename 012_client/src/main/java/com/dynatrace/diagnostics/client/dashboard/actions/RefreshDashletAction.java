/*
 * Refreshes either the sidebar or a single dashlet, depending on where keyboard focus is when the
 * action runs. One shared instance is created lazily, though the public constructor also allows
 * separate instances. Every instance gets the same text, ids, tooltip and normal and disabled
 * images. Both kinds of refresh carry the User trigger.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.internal.quickmenu.QuickMenuManager;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.swt.widgets.Control;

public class RefreshDashletAction extends AbstractDashletAction {

	private static RefreshDashletAction instance;

	@SuppressWarnings("restriction")
	public RefreshDashletAction() {
		setText("&Refresh Dashlet");
		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
		setToolTipText("Refresh the active Dashboard and the Sidebar");
		setImageDescriptor(ImageManager.instance().getImageDescriptor("refresh.gif"));
		setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor("refresh_d.gif"));
	}

	public static RefreshDashletAction instance() {
		if (instance == null) {
			instance = new RefreshDashletAction();
		}
		return instance;
	}

	@Override
	public void run() {
		// check if focus is on OR in quick menu
		Control focusControl = Client.getDisplay().getFocusControl();
		QuickMenuManager quickMenuManager = Client.getWindowAdvisor().getQuickMenuManager(); 
		boolean isFocusOnQuickMenu = quickMenuManager.isChildOfControl(focusControl);
		// Focus inside the quick menu takes precedence over the dashlet. In that case only the
		// quick menu's data is refreshed, even though the action belongs to a dashlet.
		if (isFocusOnQuickMenu) {
			quickMenuManager.refreshData(new RefreshEvent(RefreshEvent.RefreshEventTrigger.User));
		} else {
			// refresh the dashlet of this action
			AbstractPortletViewer<? extends PortletConfig<?>, ?> viewer = getViewer();
			// With no viewer attached, nothing is refreshed.
			if (viewer != null) {
				PortletInterface portlet = viewer.getPortlet();
				portlet.refreshData(RefreshEvent.RefreshEventTrigger.User);
			}
		}
	}

	public void dispose() {
	}

}
