package com.dynatrace.diagnostics.sdk.dashboard;

import java.beans.PropertyChangeListener;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseCreatorInterface;
import com.dynatrace.diagnostics.sdk.events.InteractionRefreshEvent;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Provides the data a portlet shows, made by its type for a portlet configuration: it makes the
 * portlet's requests, posts them through the delegators the dashboard hands it and takes the
 * responses.
 */
public interface DataProviderInterface extends RequestResponseCreatorInterface {

	PortletConfig<?> getPortletConfig();

	UUID getPortletId();

	DataModelConfig getDataModelConfig();

	DataModelInterface<?> getDataModel();

	/** Sorts the records of the data model; null if they are not sorted. */
	DataModelSorter<?> getDataModelSorter();

	/** Puts the request that gets the portlet's data into the event. */
	void createRefreshRequest(PortletRequestEvent refreshEvent);

	/** Sends a request; the description tells the user about it. */
	void postRequest(PortletRequestInterface portletRequest, String description);

	void notifyResponseReceived(PortletResponseInterface portletResponse);

	Object[] getInitialParameters();

	void setInitialParameters(Object[] parameters);

	void setDashboardEventDelegator(DashboardEventPostInterface<PortletRequestEvent> eventDelegator);

	void setPortletRequestDelegator(PortletRequestPostInterface<PortletRequestInterface> requestDelegator);

	/** Whether the interaction elsewhere in the dashboard makes the portlet's data outdated. */
	boolean requiresRefresh(InteractionRefreshEvent event);

	/** @return whether the denied response was handled */
	boolean handlePermissionDeniedResponse(PortletResponseInterface portletResponse);

	/** The permissions on the server the request needs; null for none. */
	Permission[] getRequiredManagementPermissions(PortletRequestInterface portletRequest);

	/** The permissions on the session's system profile the request needs; null for none. */
	Permission[] getRequiredSystemPermissions(PortletRequestInterface portletRequest, SessionReference sessionReference);

	boolean hasPermission(Permission... permission);

	boolean hasSystemPermission(SessionReference sessionReference, Permission... permission);

	/** The error of the last response; null if there was none. */
	String getLastError();

	/** The denial of the last response; null if it was not denied. */
	PermissionDeniedException getPermissionDeniedException();

	boolean isWorkingOnLiveSession();

	/** The server's time of the last response; -1 if unknown. */
	long getServerTimestamp();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
