/*
 * Base for actions that show or hide folder decorations across the whole active dashboard.
 * Subclasses call toggle from run with the wanted visibility. activeDashboardChanged keeps the
 * protected field on the current dashboard after the base class has updated its own.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;

public abstract class AbstractDashboardDecorationsToggleAction extends AbstractActiveDashboardAction {

	/**
	 * Starts with the dashboard active when the action is built and follows activeDashboardChanged.
	 */
	protected DashboardInterface activeDashboard = getActiveDashboard();

	protected AbstractDashboardDecorationsToggleAction(String text, int style) {
		super(text, style);
	}
	
	@Override
	protected void activeDashboardChanged(DashboardInterface newActiveDashboard, DashboardInterface oldActiveDashboard) {
		
		super.activeDashboardChanged(newActiveDashboard, oldActiveDashboard);
		this.activeDashboard = newActiveDashboard;
	}
	
	/**
	 * Applies the same visibility to every folder in the active dashboard's layout, and does
	 * nothing while no dashboard is active.
	 */
	protected final void toggle(boolean visible) {

		if(activeDashboard != null) {

			PortletFolder[] portletFolders = activeDashboard.getConfig().getLayout().getFolders();

			for (PortletFolder portletFolder : portletFolders) {

				portletFolder.setDecorationVisible(visible);
			}
		}
	}
}
