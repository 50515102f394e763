package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigStorageState;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.events.InteractionRefreshEvent;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;
import java.util.UUID;

/**
 * Interface for the client side dashboard manager
 */
public interface ClientDashboardManagerInterface extends DashboardManagerInterface {

	/**
	 * Adds the portlet referenced by the given <code>portletConfiguration</code>
	 * to the given portlet folder.
	 * 
	 * @param portletConfiguration
	 *            the added portlet
	 * @param folderConfiguration
	 *            the folder where the portlet should be added
	 * @param parameters
	 *            additional parameters for the portlet
	 * @return the portlet which was added
	 * @throws PortletInitializationException
	 *             if the portlet couldn't be initialized
	 */
	PortletInterface addPortlet(PortletConfig<?> portletConfiguration, PortletFolder folderConfiguration, Object[] parameters)
		throws PortletInitializationException;

	/**
	 * Adds a portlet of the given <code>portletType</code>.
	 * 
	 * @param portletType
	 * @param sourceReference
	 * @param sessionReference
	 * @return the added portlet
	 */
	PortletInterface addPortlet(PortletTypeInterface portletType, AbstractSourceReference sourceReference, SessionReference sessionReference);

	/**
	 * Adds a portlet of the given <code>portletType</code> with additional
	 * <code>parameters</code>.
	 * 
	 * @param portletType
	 * @param sourceReference
	 * @param sessionReference
	 * @param parameters
	 * @return the added portlet
	 */
	PortletInterface addPortlet(PortletTypeInterface portletType, AbstractSourceReference sourceReference, SessionReference sessionReference,
		Object[] parameters);

	/**
	 * Adds a portlet of the given <code>portletType</code> to the given
	 * portlet folder.
	 * 
	 * @param portletType
	 * @param folderConfiguration
	 * @param sourceReference
	 * @param sessionReference
	 * @param parameters
	 * @return the added portlet
	 */
	PortletInterface addPortlet(PortletTypeInterface portletType, PortletFolder folderConfiguration, AbstractSourceReference sourceReference,
		SessionReference sessionReference, Object[] parameters);

	/**
	 * Adds a listener which gets notified about major dashboard state changes.
	 * 
	 * @param listener
	 *            the listener to be added
	 */
	void addStateListener(DashboardStateListener listener);

	/**
	 * Counterpart of addStateListener; removes a listener added there.
	 */
	void removeStateListener(DashboardStateListener listener);

	/**
	 * Registers a listener for portlet UI events; removePortletUIListener is its counterpart.
	 */
	void addPortletUIListener(PortletUIListenerInterface listener);

	void removePortletUIListener(PortletUIListenerInterface listener);

	/**
	 * Adds the given {@link PortletConfig} to the given {@link PortletFolder}.
	 * 
	 * @param portletConfiguration
	 *            the {@link PortletConfig}
	 * @param folderConfiguration
	 *            the {@link PortletFolder} where the portlet should be
	 *            added
	 * @param index
	 *            the index where to add the {@link PortletConfig}
	 * @return the {@link PortletInterface} which was created based on the given
	 *         {@link PortletConfig}
	 */
	PortletInterface addPortlet(PortletConfig<?> portletConfiguration, PortletFolder folderConfiguration, int index);

	/**
	 * Sets the default dashboard from an existing dashboard instance.
	 */
	void setDefaultDashboard(DashboardInterface dashboard);

	/**
	 * Sets the default dashboard from a configuration alone.
	 */
	void setDefaultDashboard(DashboardConfig dashboardConfiguration);

	/**
	 * Tells whether a default dashboard has been set through one of the setDefaultDashboard
	 * methods.
	 */
	boolean hasDefaultDashboard();

	/**
	 * Saves the open dashboards which should be reopend with the next start of
	 * the application
	 */
	void storeLastOpenedDashboards();

	/**
	 * Refreshes the window title to match the current dashboard state.
	 */
	void updateWindowTitle();

	/**
	 * Returns the viewer of the active portlet, typed loosely because portlet viewers are generic.
	 */
	AbstractPortletViewer<?, ?> getActivePortletViewer();

	/**
	 * Called on a configuration before it is activated, for example after ActivateDashboardJob
	 * adds the "Copy of" prefix, or for a configuration opened without a location.
	 */
	void validateDashboardName(DashboardConfig dashboardConfiguration);

	/**
	 * Registers a dashlet action as active; deregisterActiveDashletAction is its counterpart.
	 */
	void registerActiveDashletAction(AbstractDashletAction action);

	void deregisterActiveDashletAction(AbstractDashletAction action);

	/**
	 * The interval is given in minutes.
	 */
	void activateKioskMode(boolean minimalMode, int intervalInMinutes);

	/**
	 * Updates stored session references for one source reference. The overload below does this for
	 * a whole configuration.
	 */
	void updateStoredSessionReferences(AbstractSourceReference abstractSourceReference);

	void updateStoredSessionReferences(DashboardConfig config);

	/** Opens the dashboard of the given configuration from the given location without activating it. */
	DashboardInterface createAndOpenDashboard(DashboardConfig dashboardConfig, DashboardLocation location);

	/** Opens a dashboard of the configuration, stored at the location, and makes it the active one. */
	DashboardInterface createAndActivateDashboard(DashboardConfig dashboardConfig, DashboardLocation location);

	/** Opens a dashboard of a configuration that is stored nowhere yet and makes it the active one. */
	DashboardInterface createAndActivateDashboard(DashboardConfig dashboardConfig);

	void closeDashboard(DashboardInterface dashboard);

	/** Sets the active dashboard back to its stored configuration. */
	void resetActiveDashboard();

	/** Sets the dashboard to the given stored state. */
	void reset(DashboardInterface dashboard, MementoInterface state, boolean regenerateId);

	DashboardInterface[] getOpenedDashboards();

	/** Ids and revisions of the open dashboards that were loaded from the given location. */
	List<DashboardConfigStorageState> getOpenedDashboardIdsAndRevisions(DashboardLocation dashboardLocation);

	boolean isDashboardOpened(String dashboardName, DashboardLocation location);

	/** The open dashboard of the given name and location; null if none is open. */
	DashboardInterface getOpenedDashboard(String dashboardName, DashboardLocation location);

	DashboardInterface getOpenedDashboard(UUID dashboardId);

	boolean hasPermission(AbstractSourceReference sourceReference, Permission[] permission);

	boolean hasSystemPermission(AbstractSourceReference sourceReference, SessionReference sessionReference, Permission[] permission);

	void activateDashboard(DashboardInterface dashboard);

	/** Activates the dashboard; with forceActivation also when it is the active one already. */
	void activateDashboard(DashboardInterface dashboard, boolean forceActivation);

	/** Moves the open dashboard to the first place of the open dashboards. */
	void moveOpenedDashboardToFirstPosition(DashboardInterface dashboard);

	/** Handles the server's response to a dashlet request; true if it was handled. */
	boolean handlePortletResponse(PortletRequestEvent portletRequestEvent, PortletResponseInterface portletResponse);

	/** Creates a new dashboard of the default configuration (not yet opened). */
	DashboardInterface createNewDashboard();

	/** Activates the default dashboard. */
	void activateDefaultDashboard();

	/** A new dashboard configuration with the client's defaults (e.g. the local source). */
	DashboardConfig createDefaultDashboardConfig();

	/** Puts the new dashboard in the place of the open old one. */
	void replaceDashboard(DashboardInterface oldDashboard, DashboardInterface newDashboard);

	/** Handles a request event of a dashboard: the dashlet requests it holds, then the event itself. */
	void postEvent(DashboardRequestEvent dashboardRequestEvent);

	/** Refreshes the data of all dashlets of the active dashboard. */
	void refreshActiveDashboardData(RefreshEvent refreshEvent);

	/** Refreshes the data of the given dashlets only. */
	void refreshActiveDashboardData(RefreshEvent refreshEvent, PortletInterface[] portlets);

	/** Refreshes the data of the active dashboard after a user's action elsewhere in the client. */
	void refreshActiveDashboardDataByInteraction(InteractionRefreshEvent interactionRefreshEvent);
}
