/*
 * Refreshes the quick menu data and the active dashboard data. Runs are throttled: a run is
 * ignored unless it comes more than refreshDelay timestamp units after the last accepted one.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

/**
 * Refreshes the active dashboard and the sidebar.
 * 
 */
public class RefreshAllAction extends AbstractAction {
	
	/** Singleton instance.*/
	private static RefreshAllAction instance = null;
	
	/**
	 * Minimum gap between accepted refreshes, measured in the units of RefreshEvent timestamps.
	 */
	public final static int refreshDelay = 1000;
	
	/**
	 * This is set when the action is constructed, so a run within the delay after creation is
	 * ignored too.
	 */
	private RefreshEvent lastRefresh = new RefreshEvent();
	
	/**
	 * Returns the instance
	 * @return the instance
	 */
	public static RefreshAllAction instance() {
		if (instance == null) {
			instance = new RefreshAllAction();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	protected RefreshAllAction(String text) {
		super(text);
	}
	
	/**
	 * Constructor
	 */
	private RefreshAllAction() {
		this("&Refresh All");
		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
		setToolTipText("Refresh the active Dashboard and the Sidebar");
		setImageDescriptor(ImageManager.instance().getImageDescriptor("refresh.gif"));
		setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor("refresh_d.gif"));
	}
	
	
	@Override
	public void run() {
		RefreshEvent refreshEvent = new RefreshEvent();
		
		// The gap must be strictly greater than the delay. With lastRefresh at 5000, a run at 6000
		// is skipped, while a run at 6001 refreshes and becomes the new baseline.
		if(lastRefresh.getTimestamp() + refreshDelay < refreshEvent.getTimestamp()){
			
			lastRefresh = refreshEvent;
			Client.getWindowAdvisor().getQuickMenuManager().refreshData(new RefreshEvent());
			Client.getDashboardManager().refreshActiveDashboardData(new RefreshEvent());
		}
	}

}
