/*
 * Shows the filter bar for whichever dashboard the client dashboard manager reports as active. The
 * constructor registers a state listener with the manager and loads the current dashboard. Each
 * later activation goes through setActiveDashboardConfig, which moves the filter-config and
 * property listeners from the old config to the new one and hands the new filter config to the
 * base class. Changes to content types or source, and filter-config events, call the inherited
 * update(). The overridden getters read the cached config and return null or a default while no
 * dashboard is active.
 */
package com.dynatrace.diagnostics.client.dashboard.bar;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.DashboardStateAdapter;
import com.dynatrace.diagnostics.client.dashboard.DashboardStateListener;
import com.dynatrace.diagnostics.client.dashboard.configuration.AbstractDashboardPartCustomizeDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.DashboardCustomizeDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.AbstractFilterDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.DashboardFilterDialog;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ActiveDashboardFilterBar extends AbstractFilterBar {

	/**
	 * Listens for changes to the active dashboard configuration.
	 */
	private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// A change to either watched property ("contenttypes", "source") only refreshes the
			// bar; the event itself is not inspected.
			update();
		}
	};

	/**
	 * Listens for dashboard state (especially active state) changes in the client dashboard manager.
	 */
	private final DashboardStateListener activeDashboardListener = new DashboardStateAdapter() {
		@Override
		public void activated(DashboardInterface newActiveDashboard, DashboardInterface oldActiveDashboard) {
			// A deactivation with no successor arrives as a null dashboard and clears the bar by
			// passing a null config.
			if (newActiveDashboard != null) {
				setActiveDashboardConfig(newActiveDashboard.getConfig());
			} else {
				setActiveDashboardConfig(null);
			}
		}
	};

	/**
	 * The config whose listeners are currently attached; removal relies on it still holding the
	 * old config when a new one is set, and every getter treats null as no active dashboard.
	 */
	private DashboardConfig activeDashboardConfig;

	/**
	 * Constructor.
	 * @param parent The parent composite.
	 */
	public ActiveDashboardFilterBar(Composite parent) {
		super(parent);

		// The state listener is registered before the current dashboard is read, so later
		// activations are picked up; if nothing is active yet, no config is set and the field
		// stays null.
		ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();

		// listen to the active dashboard
		dashboardManager.addStateListener(activeDashboardListener);

		// sets the current configuration
		DashboardInterface activeDashboard = dashboardManager.getActiveDashboard();
		if (activeDashboard != null) {
			setActiveDashboardConfig(activeDashboard.getConfig());
		}
	}

	/**
	 * Sets the active dashboard configuration.
	 * 
	 * @param newActiveDashboardConfig
	 */
	public void setActiveDashboardConfig(DashboardConfig newActiveDashboardConfig) {
		// Detach from the old configuration before attaching to the new one, or the old one keeps
		// triggering updates here.
		removeActiveDashboardConfigListeners();

		// Setting the same config again adds its listeners once, not twice, because they were just
		// removed above.
		if (newActiveDashboardConfig != null) {
			newActiveDashboardConfig.addFilterConfigListener(getFilterConfigListener());
			newActiveDashboardConfig.addPropertyChangeListener("contenttypes", propertyChangeListener);
			newActiveDashboardConfig.addPropertyChangeListener("source", propertyChangeListener);
		}

		// Assigned only after removal has used the old value and before setFilterConfig, so any
		// getter reached from setFilterConfig already sees the new config.
		activeDashboardConfig = newActiveDashboardConfig;
		if (newActiveDashboardConfig != null) {
			final FilterConfigInterface newFilterConfig = newActiveDashboardConfig.getFilterConfig();

			setFilterConfig(newFilterConfig);
		} else {
			setFilterConfig(null);
		}
	}

	/**
	 * Detaches from the active dashboard configuration, if any. The removals match the additions
	 * in setActiveDashboardConfig: same listener instances, same property names.
	 */
	private void removeActiveDashboardConfigListeners() {
		if (activeDashboardConfig != null) {
			activeDashboardConfig.removeFilterConfigListener(getFilterConfigListener());
			activeDashboardConfig.removePropertyChangeListener("contenttypes", propertyChangeListener);
			activeDashboardConfig.removePropertyChangeListener("source", propertyChangeListener);
		}
	}

	@Override
	protected String getTimeframeSummary(TimeframeFilterCriterion filterCriterion) {
		// A whole dashboard has no server timestamp, so -1 is passed, the same value the dashlet
		// bar uses when it has no active portlet.
		return filterCriterion.getInfoBarSummary(-1);
	}

	@Override
	public void dispose() {
		// Detaches from the config and from the manager before the base class disposes the widget.
		removeActiveDashboardConfigListeners();

		ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
		dashboardManager.removeStateListener(activeDashboardListener);

		super.dispose();
	}

	@Override
	protected ImageReference getDashboardPartImageReference() {
		if (activeDashboardConfig != null) {
			return activeDashboardConfig.getIcon();
		} else {
			return null;
		}
	}

	@Override
	protected String getDashboardPartName() {
		if (activeDashboardConfig != null) {
			return activeDashboardConfig.getName();
		} else {
			return null;
		}
	}

	@Override
	protected String getDashboardPartSummary() {
		if (activeDashboardConfig != null) {
			return activeDashboardConfig.getSummary();
		} else {
			return null;
		}
	}

	@Override
	protected DashboardPartSourceProxy getDashboardPartSourceProxy() {
		// Maps the source type to a label: a local source gives "Offline", a server source gives a
		// label containing the server id, and any other type or a missing reference gives null.
		// The first proxy argument is always false here, whereas the dashlet bar passes its
		// use-dashboard-source setting.
		if (activeDashboardConfig != null) {
			AbstractSourceReference sourceReference = activeDashboardConfig.getSourceReference();
			if (sourceReference != null) {
				String summary = null;
				if (sourceReference.getType() == SourceType.local) {
					summary = "Offline";
				}
				if (sourceReference.getType() == SourceType.server) {
					summary = "dynaTrace Server \"" + sourceReference.getId() + "\"";
				}
				if (summary != null) {
					return new DashboardPartSourceProxy(false, summary);
				}
			}
		}
		return null;
	}

	@Override
	protected AbstractDashboardPartCustomizeDialog<?> getDashboardPartCustomizeDialog() {
		// Reads the active dashboard from the manager at call time rather than the cached config,
		// because the dialog also needs its location; yields null when none is active.
		DashboardInterface dashboard = Client.getDashboardManager().getActiveDashboard();
		if (dashboard != null) {
			DashboardConfig config = dashboard.getConfig();
			DashboardLocation location = dashboard.getLocation();
			Shell parentShell = getShell();
			AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode mode = AbstractDashboardPartCustomizeDialog.DashboardPartCustomizeMode.Customize;
			return new DashboardCustomizeDialog(config, location, parentShell, mode);
		} else {
			return null;
		}
	}

	@Override
	protected AbstractFilterDialog getDashboardPartFilterDialog() {
		// Takes the config from the manager's current active dashboard and yields null when there
		// is none.
		DashboardInterface dashboard = Client.getDashboardManager().getActiveDashboard();
		if (dashboard != null) {
			Shell parentShell = getShell();
			DashboardConfig config = dashboard.getConfig();
			return new DashboardFilterDialog(parentShell, config);
		} else {
			return null;
		}
	}

	@Override
	protected String getAutoTimeframeSummary() {
		if (activeDashboardConfig == null) {
			return null;
		}

		// Returned as is; unlike the dashlet bar, no "(Automatic Timeframe)" suffix is appended.
		String autoTimeframeSummary = activeDashboardConfig.getAutoTimeframeSummary();
		if (autoTimeframeSummary != null) {
			return autoTimeframeSummary;
		}
		return null;
	}

	@Override
	protected String getContentTypeDescription() {
		// Starts from an empty set, so with no active dashboard the result is "Data".
		Set<ContentType> contentTypes = new HashSet<ContentType>();
		if (activeDashboardConfig != null) {
			contentTypes = activeDashboardConfig.getContentTypes();
		}
		// Builds a comma-separated list in fixed order: PurePaths, Measurements, Incidents, Data.
		// For example {MeasureBased, PurePathBased} gives "PurePaths, Measurements"; an empty set
		// or one containing Other adds "Data", so {IncidentBased, Other} gives "Incidents, Data".
		StringBuilder builder = new StringBuilder();
		if (contentTypes.contains(ContentType.PurePathBased)) {
			builder.append("PurePaths");
		}
		if (contentTypes.contains(ContentType.MeasureBased)) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append("Measurements");
		}
		if (contentTypes.contains(ContentType.IncidentBased)) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append("Incidents");
		}
		if (contentTypes.isEmpty() || contentTypes.contains(ContentType.Other)) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append("Data");
		}
		return builder.toString();
	}
}
