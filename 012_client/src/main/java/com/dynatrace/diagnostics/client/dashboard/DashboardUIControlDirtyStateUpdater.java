package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DirtyStateChangeEvent;
import com.dynatrace.diagnostics.sdk.dashboard.DirtyStateChangeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Dashboard ui control dirty stare updater.
 *
 */
public class DashboardUIControlDirtyStateUpdater {

	/**
	 * Dashboards map. Links each dashboard to its dirty state listener.
	 */
	private final Map<DashboardInterface, DashboardDirtyStateChangeListener> dashboardDirtyStateListenerMap =
		new HashMap<DashboardInterface, DashboardDirtyStateChangeListener>();

	/**
	 * Start updating dirty state.
	 * @param dashboard dashboard
	 * @param dashboardContributionItem its tab
	 */
	public void startDirtyStateUpdating(DashboardInterface dashboard,
		DashboardContributionItem dashboardContributionItem) {
		if (dashboard == null) {
			return;
		}
		DashboardDirtyStateChangeListener listener = null;
		// The map is guarded, but listener registration runs outside the lock.
		synchronized (dashboardDirtyStateListenerMap) {
			// An existing listener is reused and the given tab is ignored; a new listener is
			// created only when a tab is given.
			if (dashboardDirtyStateListenerMap.containsKey(dashboard)) {
				listener = dashboardDirtyStateListenerMap.get(dashboard);
			} else if (dashboardContributionItem != null) {
				listener = new DashboardDirtyStateChangeListener(dashboard, dashboardContributionItem);
				dashboardDirtyStateListenerMap.put(dashboard, listener);
			}
		}
		if (listener != null) {
			DashboardConfig dashboardConfig = dashboard.getConfig();
			dashboardConfig.addDirtyStateChangeListener(listener);
			// Syncs the tab with the current dirty flag at once, without waiting for the next
			// change event.
			listener.updateDirtyState();
		}
	}

	/**
	 * Stop updating dirty state.
	 * @param dashboard dashboard
	 */
	public void stopDirtyStateUpdating(DashboardInterface dashboard) {
		if (dashboard == null) {
			return;
		}
		DashboardDirtyStateChangeListener listener = null;
		// The mapping is removed before unregistering; dashboards never started are skipped.
		synchronized (dashboardDirtyStateListenerMap) {
			if (dashboardDirtyStateListenerMap.containsKey(dashboard)) {
				listener = dashboardDirtyStateListenerMap.get(dashboard);
				dashboardDirtyStateListenerMap.remove(dashboard);
			}

		}
		if (listener != null) {
			DashboardConfig dashboardConfig = dashboard.getConfig();
			dashboardConfig.removeDirtyStateChangeListener(listener);
		}
	}

	/**
	 * Listener for a dashboard's dirty state change. It is bounding with dashboard and dashboard ui tab.
	 *
	 */
	private static class DashboardDirtyStateChangeListener implements DirtyStateChangeListener {

		/**
		 * Dashboard.
		 */
		private final DashboardInterface dashboard;

		/**
		 * Dashboard tab.
		 */
		private final DashboardContributionItem dashboardContributionItem;

		/**
		 * Constructor.
		 * @param dashboard its dashboard
		 * @param dashboardContributionItem corresponding tab
		 */
		public DashboardDirtyStateChangeListener(DashboardInterface dashboard,
			DashboardContributionItem dashboardContributionItem) {
			// Both references are required, since every event writes the dashboard's dirty flag
			// onto the tab.
			if (dashboard == null || dashboardContributionItem == null) {
				throw new IllegalArgumentException();
			}
			this.dashboard = dashboard;
			this.dashboardContributionItem = dashboardContributionItem;
		}

		/**
		 * Update dashboard tab dirty state.
		 */
		public void updateDirtyState() {
			dashboardContributionItem.setDirty(dashboard.getConfig().isDirty());
		}

		@Override
		public void dirtyStateChange(DirtyStateChangeEvent event) {
			updateDirtyState();
		}
	}
}
