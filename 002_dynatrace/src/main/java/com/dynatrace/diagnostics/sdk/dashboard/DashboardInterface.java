package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A dashboard open in the client: its settings, where it is stored, and its dashlets.
 */
public interface DashboardInterface {

	DashboardConfig getConfig();

	UUID getId();

	String getName();

	String getDescription();

	ImageReference getIcon();

	DashboardLocation getLocation();

	void setLocation(DashboardLocation location);

	/** Whether the dashboard has the name and is stored at the location. */
	boolean matchesNameAndLocation(String name, DashboardLocation location);

	/** The dashlets in their order. */
	PortletInterface[] getPortlets();

	/** The dashlet whose settings have the id (as string); null if there is none. */
	PortletInterface getPortletById(String portletId);

	void removePortlet(PortletInterface portlet);

	/** Adds the dashlet to the dashboard and the folder, opens it and asks it for its data. */
	PortletInterface addPortlet(PortletConfig<?> portletConfig, PortletFolder folder, Object[] initialData) throws PortletInitializationException;

	/** Adds the dashlet at the position among the tabs of the folder. */
	PortletInterface addPortlet(PortletConfig<?> portletConfig, PortletFolder folder, int position) throws PortletInitializationException;

	/** Makes a dashlet of the type on the source and session (the dashboard's if null) and adds it to the folder. */
	PortletInterface addPortlet(PortletTypeInterface type, PortletFolder folder, AbstractSourceReference sourceReference,
			SessionReference sessionReference) throws PortletInitializationException;

	PortletInterface addPortlet(PortletTypeInterface type, PortletFolder folder, AbstractSourceReference sourceReference,
			SessionReference sessionReference, java.util.Map<String, Object> initialParameters) throws PortletInitializationException;

	/** Where the requests of the dashlets go; null to send none. */
	void setDashboardEventDelegator(DashboardEventPostInterface<DashboardRequestEvent> eventDelegator);

	boolean hasPermission(AbstractSourceReference sourceReference, Permission[] permission);

	boolean hasSystemPermission(AbstractSourceReference sourceReference, SessionReference sessionReference, Permission[] permission);

	/** Asks all dashlets to get their data again. */
	void refreshData(RefreshEvent event);

	/** Remembers the current settings as the last stored ones (for the dirty state). */
	void updateLatestStoredState();

	/** The settings as last stored, to reset the dashboard to. */
	com.dynatrace.diagnostics.sdk.memento.MementoInterface getLatestStoredState();

	/** Whether the dashlets must get new data when the dashboard becomes active. */
	boolean requiresRefreshDataOnActivation();

	void markRefreshedDataOnActivation();
}
