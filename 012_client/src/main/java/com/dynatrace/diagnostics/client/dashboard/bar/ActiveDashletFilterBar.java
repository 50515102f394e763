/*
 * Shows the filter bar for the dashlet (portlet) the client dashboard manager reports as active.
 * Each activation re-reads the active portlet from the manager and goes through setActivePortlet.
 * That method moves a server-timestamp listener between the portlets' data providers, then calls
 * setActiveDashletConfig to move the config listeners and pass the new filter config to the base
 * class. Timestamp changes, watched config properties, auto-timeframe summary changes and
 * stored-session info changes all end in the inherited update(). The shared state is the active
 * portlet, its config and the last server timestamp; the overridden getters read it, and dispose
 * detaches every listener.
 */
package com.dynatrace.diagnostics.client.dashboard.bar;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.client.dashboard.PortletUIAdapter;
import com.dynatrace.diagnostics.client.dashboard.PortletUIListenerInterface;
import com.dynatrace.diagnostics.client.dashboard.configuration.AbstractDashboardPartCustomizeDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.PortletCustomizeDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.AbstractFilterDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.PortletFilterDialog;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AutoTimeframeSummaryChangeEvent;
import com.dynatrace.diagnostics.sdk.dashboard.AutoTimeframeSummaryChangeListener;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ActiveDashletFilterBar extends AbstractFilterBar {

	/**
	 * Listens for changes to the active dashlet configuration.
	 */
	private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Fires for the dashlet-config properties "usedashboardsource", "source" and
			// "sessionRef", and for "inheritanceMap" on its filter config; each change only
			// refreshes the bar.
			update();
		}
	};

	/**
	 * Listens for auto-timeframe summary changes.
	 */
	private final AutoTimeframeSummaryChangeListener autoTimeframeSummaryChangeListener = new AutoTimeframeSummaryChangeListener() {
		@Override
		public void autoTimeframeSummaryChanged(AutoTimeframeSummaryChangeEvent event) {
			update();
		}
	};

	/**
	 * Listens for stored session info changes.
	 */
	private final StoredSessionReference.StoredSessionMetaDataListener storedSessionInfoListener = new StoredSessionReference.StoredSessionMetaDataListener() {
		@Override
		public void notifySessionInfoChanged(StoredSessionMetaData newValue) {
			update();
		}
	};

	/**
	 * Listens for dashlet changes in the client dashboard manager.
	 */
	private final PortletUIListenerInterface activeDashletListener = new PortletUIAdapter() {
		@Override
		public void activated(PortletInterface activePortlet, AbstractPortletViewer<?, ?> activePortletViewer) {
			// The callback's arguments are ignored; the active portlet is re-read from the manager
			// instead.
			setActivePortlet(Client.getDashboardManager().getActivePortlet());
		}
	};

	private PortletInterface activePortlet;
	private PortletConfig<?> activeDashletConfig;
	/**
	 * Created lazily by getServerTimestampListener and then reused, so the instance removed from a
	 * data provider is the same one that was added.
	 */
	private PropertyChangeListener serverTimestampListener;
	/**
	 * Last server timestamp of the active portlet's data provider, or -1 with no active portlet;
	 * handed to getInfoBarSummary for the timeframe text.
	 */
	private long serverTimestamp;

	/**
	 * Constructor.
	 * @param parent The parent composite.
	 */
	public ActiveDashletFilterBar(Composite parent) {
		// sets the parent
		super(parent);

		ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();

		// listen to the active dashlet
		dashboardManager.addPortletUIListener(activeDashletListener);

		// set active dashlet
		setActivePortlet(dashboardManager.getActivePortlet());
	}

	@SuppressWarnings("unchecked")
	private void setActivePortlet(PortletInterface newActivePortlet) {
		// Uses the still-assigned old portlet to detach from its data provider, which is why
		// activePortlet is overwritten only at the end.
		if (activePortlet != null) {
			DataProviderInterface dataProvider = activePortlet.getDataProvider();
			dataProvider.removePropertyChangeListener(getServerTimestampListener());
		}
		if (newActivePortlet != null) {
			DataProviderInterface dataProvider = newActivePortlet.getDataProvider();
			dataProvider.addPropertyChangeListener(getServerTimestampListener());
			// The current timestamp is read once here; later changes arrive through the listener.
			serverTimestamp = dataProvider.getServerTimestamp();
			setActiveDashletConfig(newActivePortlet.getConfig());
		} else {
			// -1 marks that no timestamp is known, the same value the dashboard bar always passes.
			serverTimestamp = -1;
			setActiveDashletConfig(null);
		}

		activePortlet = newActivePortlet;
	}

	private PropertyChangeListener getServerTimestampListener() {
		if (serverTimestampListener == null) {
			serverTimestampListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Registered without a property name, so it receives every property change of
					// the data provider and filters for serverTimestamp itself.
					if ("serverTimestamp".equals(evt.getPropertyName())) {
						serverTimestamp = (Long) evt.getNewValue();
						update();
					}
				}
			};
		}
		return serverTimestampListener;
	}

	/**
	 * Sets the active dashlet configuration.
	 * 
	 * @param newActiveDashletConfig
	 */
	private void setActiveDashletConfig(PortletConfig<?> newActiveDashletConfig) {
		// Detaches from the previous config first, while the field still holds it.
		removeActiveDashletConfigListeners();

		if (newActiveDashletConfig != null) {
			newActiveDashletConfig.addFilterConfigListener(getFilterConfigListener());
			newActiveDashletConfig.getFilterConfig().addPropertyChangeListener("inheritanceMap",
					propertyChangeListener);
			newActiveDashletConfig.addPropertyChangeListener("usedashboardsource", propertyChangeListener);
			newActiveDashletConfig.addPropertyChangeListener("source", propertyChangeListener);
			newActiveDashletConfig.addPropertyChangeListener("sessionRef", propertyChangeListener);
			newActiveDashletConfig.addAutoTimeframeSummaryChangeListener(autoTimeframeSummaryChangeListener);
			final SessionReference sessionReference = newActiveDashletConfig.getSessionReference();
			// Only stored session references take an info listener; other reference kinds get
			// none.
			if (sessionReference instanceof StoredSessionReference) {
				((StoredSessionReference) sessionReference).addSessionInfoListener(storedSessionInfoListener);
			}
		}

		// Assigned before setFilterConfig, so any getter reached from there already sees the new
		// config.
		activeDashletConfig = newActiveDashletConfig;
		if (newActiveDashletConfig != null) {
			final FilterConfigInterface newFilterConfig = newActiveDashletConfig.getFilterConfig();
			setFilterConfig(newFilterConfig);
		} else {
			setFilterConfig(null);
		}
	}

	/**
	 * Detaches from the active dashlet configuration, if any. Mirror of the additions in
	 * setActiveDashletConfig. Note that the inheritanceMap listener sits on the filter config, not
	 * on the dashlet config.
	 */
	private void removeActiveDashletConfigListeners() {
		if (activeDashletConfig != null) {
			activeDashletConfig.removeFilterConfigListener(getFilterConfigListener());
			activeDashletConfig.getFilterConfig().removePropertyChangeListener("inheritanceMap",
					propertyChangeListener);
			activeDashletConfig.removePropertyChangeListener("usedashboardsource", propertyChangeListener);
			activeDashletConfig.removePropertyChangeListener("source", propertyChangeListener);
			activeDashletConfig.removePropertyChangeListener("sessionRef", propertyChangeListener);
			activeDashletConfig.removeAutoTimeframeSummaryChangeListener(autoTimeframeSummaryChangeListener);
			final SessionReference sessionReference = activeDashletConfig.getSessionReference();
			if (sessionReference instanceof StoredSessionReference) {
				((StoredSessionReference) sessionReference).removeSessionInfoListener(storedSessionInfoListener);
			}
		}
	}

	@Override
	protected String getTimeframeSummary(TimeframeFilterCriterion filterCriterion) {
		// Uses the timestamp kept current by the data-provider listener, or -1 with no active
		// portlet.
		return filterCriterion.getInfoBarSummary(serverTimestamp);
	}

	@Override
	public void dispose() {
		// Detaches the config listeners, then the data-provider listener, then the manager
		// listener, before the base class disposes the widget.
		removeActiveDashletConfigListeners();
		if (activePortlet != null) {
			activePortlet.getDataProvider().removePropertyChangeListener(getServerTimestampListener());
		}
		ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();
		dashboardManager.removePortletUIListener(activeDashletListener);

		super.dispose();
	}

	@Override
	protected ImageReference getDashboardPartImageReference() {
		if (activeDashletConfig != null) {
			// The icon comes from the dashlet's type, not from the config itself.
			return activeDashletConfig.getType().getIcon();
		} else {
			return null;
		}
	}

	@Override
	protected String getDashboardPartName() {
		if (activeDashletConfig != null) {
			return activeDashletConfig.getName();
		} else {
			return null;
		}
	}

	@Override
	protected String getDashboardPartSummary() {
		if (activeDashletConfig != null) {
			return activeDashletConfig.getSummary();
		} else {
			return null;
		}
	}

	@Override
	protected DashboardPartSourceProxy getDashboardPartSourceProxy() {
		// Only PurePath- and incident-based dashlets with a session reference show a source. The
		// summary is the session alias, and the flag passed is the config's use-dashboard-source
		// setting; every other case yields null.
		if (activeDashletConfig != null) {
			if (activeDashletConfig.getContentType() == ContentType.PurePathBased
					|| activeDashletConfig.getContentType() == ContentType.IncidentBased) {
				final SessionReference sessionReference = activeDashletConfig.getSessionReference();
				if (sessionReference != null) {
					final String summary = sessionReference.getAlias();
					return new DashboardPartSourceProxy(activeDashletConfig.getUseDashboardSourceReference(), summary);
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected AbstractDashboardPartCustomizeDialog<?> getDashboardPartCustomizeDialog() {
		// The manager returns a viewer with wildcard types; the unchecked cast fixes them to
		// concrete ones so the generic dialog constructor accepts it. Yields null when no viewer
		// is active.
		final AbstractPortletViewer<PortletConfig<?>, DataProviderInterface> viewer =
				(AbstractPortletViewer<PortletConfig<?>, DataProviderInterface>) Client.getDashboardManager().getActivePortletViewer();
		if (viewer != null) {
			final PortletConfig<?> configuration = viewer.getPortletConfig();
			final Shell parentShell = getShell();
			return new PortletCustomizeDialog<PortletConfig<?>, DataProviderInterface>(viewer, configuration, parentShell);
		} else {
			return null;
		}
	}

	@Override
	protected AbstractFilterDialog getDashboardPartFilterDialog() {
		final AbstractPortletViewer<? extends PortletConfig<?>, ?> viewer = Client.getDashboardManager().getActivePortletViewer();
		if (viewer != null) {
			final Shell parentShell = getShell();
			final PortletConfig<?> config = viewer.getPortletConfig();
			// The viewer's selected path identifiers go to the filter dialog along with the
			// config.
			final Collection<ExtendedPathIdentifier> selectedPaths = viewer.getSelectedPathIdentifiers();
			return new PortletFilterDialog(parentShell, config, selectedPaths);
		} else {
			return null;
		}
	}

	@Override
	protected String getAutoTimeframeSummary() {
		if (activeDashletConfig == null) {
			return null;
		}

		String autoTimeframeSummary = activeDashletConfig.getAutoTimeframeSummary();
		if (autoTimeframeSummary != null) {
			// Marks automatic timeframes: a summary S becomes "S (Automatic Timeframe)", and null
			// stays null.
			return autoTimeframeSummary + " (" + "Automatic Timeframe" + ")";
		}
		return null;
	}

	@Override
	protected String getContentTypeDescription() {
		// Defaults to Other, so with no active dashlet the text is "Data". A dashlet has a single
		// content type, so unlike the dashboard bar no list is built.
		ContentType contentType = ContentType.Other;
		if (activeDashletConfig != null) {
			contentType = activeDashletConfig.getContentType();
		}
		switch (contentType) {
		case MeasureBased:
			return "Measurements";
		case PurePathBased:
			return "PurePaths";
		case IncidentBased:
			return "Incidents";
		default:
			return "Data";
		}
	}
}
