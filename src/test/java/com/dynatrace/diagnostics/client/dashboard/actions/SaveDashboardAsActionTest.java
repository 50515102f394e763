package com.dynatrace.diagnostics.client.dashboard.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.DashboardManager;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigSaveListener;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Dashboard;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SaveDashboardAsActionTest {

	/** A new dashboard saved under a new name opens on the stored copy, which the store named: its tab shows no "*". */
	@Test
	void dashboardOpenedOnTheSavedCopyIsNotModified() throws Exception {
		List<Boolean> openedModified = new ArrayList<Boolean>();
		Field manager = Client.class.getDeclaredField("dashboardManager");
		manager.setAccessible(true);
		manager.set(null, new DashboardManager() {
			@Override
			public synchronized void activateDashboard(DashboardInterface dashboard, boolean forceActivation) {
				openedModified.add(dashboard.getConfig().isDirty());
			}
		});
		try {
			DashboardConfig config = new DashboardConfig();
			config.setName("New Dashboard");
			DashboardConfig copy = config.copy();
			copy.setName("barsaved");

			copyStoredListener(new Dashboard(config)).notifiyDashboardSaved(true, copy, "barsaved", null);

			assertEquals(List.of(false), openedModified);
		} finally {
			manager.set(null, null);
		}
	}

	/** the listener Save As hands the store of the copy (the dashboard given stands for the one open under the new name too) */
	private static DashboardConfigSaveListener copyStoredListener(DashboardInterface dashboard) throws Exception {
		Constructor<?> constructor = Class.forName(SaveDashboardAsAction.class.getName() + "$1").getDeclaredConstructors()[0];
		constructor.setAccessible(true);
		Class<?>[] types = constructor.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			args[i] = types[i] == DashboardInterface.class ? dashboard : null;
		}
		return (DashboardConfigSaveListener) constructor.newInstance(args);
	}
}
