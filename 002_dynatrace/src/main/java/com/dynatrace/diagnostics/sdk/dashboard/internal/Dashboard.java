package com.dynatrace.diagnostics.sdk.dashboard.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A dashboard opened from its settings: one {@link Portlet} per dashlet whose type makes a data
 * provider. A refresh collects the requests of its dashlets in one event and posts it to the
 * event delegator the dashboard is given (e.g. the client's dashboard manager, or a report job);
 * without a delegator nothing is sent.
 */
public class Dashboard implements DashboardInterface {

	private static final Logger logger = Logger.getLogger(Dashboard.class.getName());

	private final DashboardConfig config;
	private final List<Portlet> portlets = new ArrayList<Portlet>();
	private DashboardLocation location;
	private DashboardEventPostInterface<DashboardRequestEvent> eventDelegator;
	private boolean refreshOnActivation = true;
	private MementoInterface latestStoredState;

	public Dashboard(DashboardConfig config, DashboardLocation location) {
		this(config);
		this.location = location;
	}

	public Dashboard(DashboardConfig config) {
		this.config = config;
		this.latestStoredState = config.saveState();
		for (PortletConfig<?> portletConfig : config.getPortletConfigs()) {
			Portlet portlet = createPortlet(portletConfig, portletConfig.getInitialParameters());
			if (portlet != null) {
				portlets.add(portlet);
			}
		}
	}

	private Portlet createPortlet(PortletConfig<?> portletConfig, Object[] initialData) {
		try {
			DataProviderInterface dataProvider = portletConfig.getType().createDataProvider(portletConfig);
			return new Portlet(this, portletConfig, dataProvider, initialData, null);
		} catch (PortletInitializationException e) {
			logger.log(Level.WARNING, "Dashlet '" + portletConfig.getName() + "' of dashboard '" + config.getName() + "' left out: " //$NON-NLS-1$ //$NON-NLS-2$
					+ e.getMessage(), e);
			return null;
		}
	}

	/** Adds the dashlet to the dashboard's settings, to the folder, and opens it; the dashboard is modified. */
	@Override
	public PortletInterface addPortlet(PortletConfig<?> portletConfig, PortletFolder folder, Object[] initialData)
			throws PortletInitializationException {
		DataProviderInterface dataProvider = portletConfig.getType().createDataProvider(portletConfig);
		config.setDirty(true);
		config.addPortletConfig(portletConfig);
		if (folder != null) {
			folder.addPortletConfig(portletConfig);
			folder.setSelectionConfig(portletConfig);
		}
		Portlet portlet = new Portlet(this, portletConfig, dataProvider, initialData, null);
		portlets.add(portlet);
		portlet.refreshData(RefreshEvent.RefreshEventTrigger.InitialRefresh);
		return portlet;
	}

	/**
	 * Makes a dashlet of the type, reading from the source and session when a source is given (else
	 * from the dashboard's), and adds it to the folder; without folder, to the first folder of the
	 * layout, or to a new one when the layout has none.
	 */
	@Override
	public PortletInterface addPortlet(PortletTypeInterface type, PortletFolder folder, AbstractSourceReference sourceReference,
			SessionReference sessionReference) throws PortletInitializationException {
		return addPortlet(type, folder, sourceReference, sessionReference, null);
	}

	/** As {@link #addPortlet(PortletTypeInterface, PortletFolder, AbstractSourceReference, SessionReference)}, opened with the parameters. */
	@Override
	public PortletInterface addPortlet(PortletTypeInterface type, PortletFolder folder, AbstractSourceReference sourceReference,
			SessionReference sessionReference, Map<String, Object> initialParameters) throws PortletInitializationException {
		if (type == null) {
			throw new PortletInitializationException("No dashlet type given"); //$NON-NLS-1$
		}
		PortletConfig<?> portletConfig = type.createPortletConfig();
		if (sourceReference != null) {
			portletConfig.setUseDashboardDataSource(false);
			portletConfig.setDataSource(sourceReference, sessionReference);
		}
		if (initialParameters != null) {
			portletConfig.setInitialParametersMap(initialParameters);
		}
		if (folder == null) {
			DashboardLayout layout = config.getLayout();
			PortletFolder[] folders = layout.getFolders();
			if (folders.length > 0) {
				folder = folders[0];
			} else {
				folder = new PortletFolder(DashboardLayout.BLANK_AREA, RelationType.LEFT, 1f);
				layout.addFolder(folder);
			}
		}
		return addPortlet(portletConfig, folder, null);
	}

	/** Adds the dashlet at the position among the tabs of the folder. */
	@Override
	public PortletInterface addPortlet(PortletConfig<?> portletConfig, PortletFolder folder, int position)
			throws PortletInitializationException {
		PortletInterface portlet = addPortlet(portletConfig, null, null);
		if (folder != null) {
			folder.insertPortletConfig(portletConfig, position);
			folder.setSelectionConfig(portletConfig);
		}
		return portlet;
	}

	@Override
	public void removePortlet(PortletInterface portlet) {
		if (portlets.remove(portlet)) {
			config.removePortletConfig(portlet.getConfig());
			config.setDirty(true);
		}
	}

	@Override
	public PortletInterface[] getPortlets() {
		return portlets.toArray(new PortletInterface[portlets.size()]);
	}

	@Override
	public PortletInterface getPortletById(String portletId) {
		for (Portlet portlet : portlets) {
			if (portlet.getId().toString().equals(portletId)) {
				return portlet;
			}
		}
		return null;
	}

	@Override
	public void setDashboardEventDelegator(DashboardEventPostInterface<DashboardRequestEvent> eventDelegator) {
		this.eventDelegator = eventDelegator;
	}

	/** Posts the events of dashlets as one event of the dashboard. */
	void postEvents(List<PortletRequestEvent> events) {
		if (eventDelegator == null || events.isEmpty()) {
			return;
		}
		DashboardRequestEvent dashboardEvent = new DashboardRequestEvent(getId(), getName(), getIcon());
		for (PortletRequestEvent event : events) {
			dashboardEvent.addPortletRefreshEvent(event);
		}
		if (events.size() == 1) {
			dashboardEvent.setEventDescription(events.get(0).getEventDescription());
		}
		eventDelegator.postEvent(dashboardEvent);
	}

	/** Asks every dashlet for its data, in one event. */
	@Override
	public void refreshData(RefreshEvent event) {
		List<PortletRequestEvent> events = new ArrayList<PortletRequestEvent>();
		for (Portlet portlet : portlets) {
			PortletRequestEvent portletEvent = portlet.createRefreshEvent(event.getTrigger());
			if (portletEvent != null) {
				portletEvent.setEventDescription(event.getEventDescription());
				events.add(portletEvent);
			}
		}
		postEvents(events);
	}

	/** Asked of the event delegator; denied while the dashboard has none. */
	@Override
	public boolean hasPermission(AbstractSourceReference sourceReference, Permission[] permission) {
		return eventDelegator != null && eventDelegator.hasPermission(sourceReference, permission);
	}

	@Override
	public boolean hasSystemPermission(AbstractSourceReference sourceReference, SessionReference sessionReference, Permission[] permission) {
		return eventDelegator != null && eventDelegator.hasSystemPermission(sourceReference, sessionReference, permission);
	}

	@Override
	public DashboardConfig getConfig() {
		return config;
	}

	@Override
	public UUID getId() {
		return config.getId();
	}

	@Override
	public String getName() {
		return config.getName();
	}

	@Override
	public String getDescription() {
		return config.getDescription();
	}

	@Override
	public ImageReference getIcon() {
		return config.getIcon();
	}

	@Override
	public DashboardLocation getLocation() {
		return location;
	}

	@Override
	public void setLocation(DashboardLocation location) {
		this.location = location;
	}

	@Override
	public boolean matchesNameAndLocation(String name, DashboardLocation location) {
		return name != null && name.equals(getName()) && (location == null ? this.location == null : location.equals(this.location));
	}

	/** Marks the settings as stored: they are no longer dirty. */
	@Override
	public void updateLatestStoredState() {
		config.setDirty(false);
		latestStoredState = config.saveState();
	}

	/** The settings as last stored (or as the dashboard was opened with). */
	@Override
	public MementoInterface getLatestStoredState() {
		return latestStoredState;
	}

	@Override
	public boolean requiresRefreshDataOnActivation() {
		return refreshOnActivation;
	}

	@Override
	public void markRefreshedDataOnActivation() {
		refreshOnActivation = false;
	}

	/** Dashboards of the same settings id are the same dashboard: one that is open is found again by a new one of its settings. */
	@Override
	public boolean equals(Object other) {
		return other instanceof Dashboard && getId().equals(((Dashboard) other).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
