package com.dynatrace.diagnostics.sdk.dashboard;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.DashboardFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.dashletwarnings.AbstractDashletWarning;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.events.InteractionRefreshEvent;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.components.filter.DefaultFilterProvider;

/**
 * Base of the data providers of dashlets: holds the dashlet's settings and data model, makes its
 * custom requests and responses (the default refresh request has the id
 * {@link #DEFAULT_REFRESH_REQUEST_ID}), posts requests through the delegators the dashboard hands
 * it and tells listeners when the data model changes. It keeps the dashlet's filter text; subclasses
 * that filter their data do so when it is applied or cleared.
 */
public abstract class AbstractDataProvider<DMC extends DataModelConfig, DM extends DataModelInterface<?>> extends DefaultFilterProvider
		implements DataProviderInterface {

	/** The id of the custom request that gets a dashlet's data. */
	public static final int DEFAULT_REFRESH_REQUEST_ID = -1;

	public static final String PROPERTY_DATA_MODEL = "dataModel"; //$NON-NLS-1$

	public static final String PROPERTY_AUTO_TIMEFRAME = "autoTimeframe"; //$NON-NLS-1$

	/** Fired when the warning the dashlet shows changes (old and new {@link AbstractDashletWarning}, either may be null). */
	public static final String PROPERTY_LAST_WARNING = "lastWarning"; //$NON-NLS-1$

	protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	private PortletConfig<DMC> portletConfig;
	protected DM dataModel;
	private Object[] initialParameters;
	private DashboardEventPostInterface<PortletRequestEvent> dashboardEventDelegator;
	private PortletRequestPostInterface<PortletRequestInterface> portletRequestDelegator;
	private long serverTimestamp = -1;
	private String lastError;
	private PermissionDeniedException permissionDeniedException;
	private LocationIndependentTimeframe autoTimeframe;
	private DataModelSorter<?> dataModelSorter;
	private AbstractDashletWarning lastWarning;

	protected AbstractDataProvider() {
	}

	protected AbstractDataProvider(PortletConfig<DMC> portletConfig) {
		this(portletConfig, null);
	}

	protected AbstractDataProvider(PortletConfig<DMC> portletConfig, DM dataModel) {
		this.portletConfig = portletConfig;
		this.dataModel = dataModel;
		// the dashlet's settings hold their data model settings from the start: the provider's parts read them there
		getDataModelConfig();
	}

	/** Whether the id is the one of the default refresh request. */
	public static boolean isDefaultRefreshRequest(int requestId) {
		return requestId == DEFAULT_REFRESH_REQUEST_ID;
	}

	@Override
	public PortletConfig<DMC> getPortletConfig() {
		return portletConfig;
	}

	protected void setPortletConfig(PortletConfig<DMC> portletConfig) {
		this.portletConfig = portletConfig;
	}

	@Override
	public UUID getPortletId() {
		return portletConfig == null ? null : portletConfig.getId();
	}

	public DashboardConfig getDashboardConfig() {
		return portletConfig == null ? null : portletConfig.getDashboardConfig();
	}

	/** The data model settings of the dashlet; made by {@link #createDefaultDataModelConfig()} when it has none. */
	@Override
	public DMC getDataModelConfig() {
		if (portletConfig == null) {
			return null;
		}
		DMC dataModelConfig = portletConfig.getDataModelConfig();
		if (dataModelConfig == null) {
			dataModelConfig = createDefaultDataModelConfig();
			if (dataModelConfig != null) {
				portletConfig.setDataModelConfig(dataModelConfig);
			}
		}
		return dataModelConfig;
	}

	protected DMC createDefaultDataModelConfig() {
		return null;
	}

	/** The data model; made by {@link #createDefaultDataModel(String)} on first use. */
	@Override
	public DM getDataModel() {
		if (dataModel == null) {
			dataModel = createDefaultDataModel(portletConfig == null ? null : portletConfig.getName());
		}
		return dataModel;
	}

	protected DM createDefaultDataModel(String identifier) {
		return null;
	}

	/** The sorter of the data model's records; made by {@link #createDataModelSorter()} on first use. */
	@Override
	public DataModelSorter<?> getDataModelSorter() {
		if (dataModelSorter == null) {
			dataModelSorter = createDataModelSorter();
		}
		return dataModelSorter;
	}

	/** Null for a data model whose records are not sorted. */
	protected DataModelSorter<?> createDataModelSorter() {
		return null;
	}

	/** Sets the data model and tells the listeners. */
	protected void setDataModel(DM dataModel) {
		DM old = this.dataModel;
		this.dataModel = dataModel;
		fireDataModelChanged(old, dataModel);
	}

	/** Also when the model is the same one with new data: it then goes out without an old value, which the support would drop. */
	protected void fireDataModelChanged(DataModelInterface<?> oldDataModel, DataModelInterface<?> newDataModel) {
		propertyChangeSupport.firePropertyChange(PROPERTY_DATA_MODEL, oldDataModel == newDataModel ? null : oldDataModel, newDataModel);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	// --- requests and responses ---

	/** The request that gets the dashlet's data: the custom request of the default id. */
	public CustomPortletRequest createDefaultRefreshRequest() {
		return createCustomRequest(DEFAULT_REFRESH_REQUEST_ID);
	}

	/** Null for an id the dashlet type does not know. */
	protected CustomPortletRequest createCustomRequest(int customRequestId) {
		return null;
	}

	/** Null for an id the dashlet type does not know. */
	protected CustomPortletResponse createCustomResponse(int customResponseId) {
		return null;
	}

	/** Custom requests by their id; null for other types, which a subclass makes. */
	public PortletRequestInterface createPortletRequest(RequestResponseType requestResponseType, int portletRequestId) {
		if (requestResponseType == RequestResponseType.Custom) {
			return createCustomRequest(portletRequestId);
		}
		return null;
	}

	/** Custom responses by their id; null for other types, which a subclass makes. */
	public PortletResponseInterface createPortletResponse(RequestResponseType requestResponseType, int portletRequestId) {
		if (requestResponseType == RequestResponseType.Custom) {
			return createCustomResponse(portletRequestId);
		}
		return null;
	}

	@Override
	public PortletResponseInterface createPortletResponse(PortletRequestInterface portletRequest) {
		return createPortletResponse(portletRequest.getRequestType(), portletRequest.getRequestId());
	}

	/** An event for a request of this dashlet, to the dashlet's data source. */
	protected PortletRequestEvent createPortletRequestEvent() {
		return new PortletRequestEvent(this, portletConfig == null ? null : portletConfig.getType(),
				portletConfig == null ? null : portletConfig.getName(), getSourceReference(), getSessionReference());
	}

	/** Puts the request of a refresh into the event (see {@link #doCreateRefreshRequest(PortletRequestEvent, RefreshEvent)}). */
	@Override
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		doCreateRefreshRequest(refreshEvent, new RefreshEvent());
	}

	/** Puts the default refresh request into the event; a subclass that asks for its data otherwise makes its own. */
	public void doCreateRefreshRequest(PortletRequestEvent portletRequestEvent, RefreshEvent refreshEvent) {
		portletRequestEvent.setPortletRequest(createDefaultRefreshRequest());
	}

	/** Posts a refresh of the dashlet's data now. */
	public void forceRefreshData() {
		PortletRequestEvent refreshEvent = createPortletRequestEvent();
		createRefreshRequest(refreshEvent);
		if (refreshEvent.getPortletRequest() != null) {
			postEvent(refreshEvent);
		}
	}

	/** Hands the event to the dashboard; dropped while the provider is in no dashboard. */
	protected void postEvent(PortletRequestEvent event) {
		if (dashboardEventDelegator != null) {
			dashboardEventDelegator.postEvent(event);
		}
	}

	/** Sends the request through the request delegator, else as an event of its own. */
	@Override
	public void postRequest(PortletRequestInterface portletRequest, String description) {
		if (portletRequestDelegator != null) {
			portletRequestDelegator.postRequest(portletRequest, description);
			return;
		}
		PortletRequestEvent event = createPortletRequestEvent();
		event.setEventDescription(description);
		event.setPortletRequest(portletRequest);
		postEvent(event);
	}

	/** Takes a refusal, or the automatic timeframe the response carries. */
	@Override
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		if (portletResponse == null) {
			return;
		}
		if (portletResponse.getPermissionDeniedException() != null) {
			handlePermissionDeniedResponse(portletResponse);
			return;
		}
		if (portletResponse.getAutoTimeframe() != null) {
			handleUpdatedAutoTimeframe(portletResponse, portletResponse.getAutoTimeframe());
		}
	}

	/**
	 * Applies the timeframe the server chose to the dashlet's filter, and to the dashboard's
	 * filter when the dashlet reads the dashboard's data source.
	 */
	public void handleUpdatedAutoTimeframe(PortletResponseInterface response, LocationIndependentTimeframe timeframe) {
		PortletFilterConfig portletFilterConfig = portletConfig == null ? null : portletConfig.getFilterConfig();
		DashboardFilterConfig dashboardFilterConfig = null;
		DashboardConfig dashboardConfig = getDashboardConfig();
		if (dashboardConfig != null && portletConfig.getUseDashboardSourceReference()) {
			dashboardFilterConfig = dashboardConfig.getFilterConfig();
		}
		handleUpdatedAutoTimeframe(response, timeframe, portletFilterConfig, dashboardFilterConfig);
	}

	/** Keeps the timeframe and tells the listeners, naming the filters it applies to. */
	protected void handleUpdatedAutoTimeframe(PortletResponseInterface response, LocationIndependentTimeframe timeframe,
			PortletFilterConfig portletFilterConfig, DashboardFilterConfig dashboardFilterConfig) {
		LocationIndependentTimeframe old = this.autoTimeframe;
		this.autoTimeframe = timeframe;
		if (portletFilterConfig != null) {
			portletFilterConfig.setTimestamp(System.currentTimeMillis());
		}
		if (dashboardFilterConfig != null) {
			dashboardFilterConfig.setTimestamp(System.currentTimeMillis());
		}
		firePropertyChange(PROPERTY_AUTO_TIMEFRAME, old, timeframe);
	}

	/** The timeframe the server last chose for an automatic timeframe; null if none. */
	public LocationIndependentTimeframe getAutoTimeframe() {
		return autoTimeframe;
	}

	// --- data source ---

	public AbstractSourceReference getSourceReference() {
		return portletConfig == null ? null : portletConfig.getSourceReference();
	}

	public SessionReference getSessionReference() {
		return portletConfig == null ? null : portletConfig.getSessionReference();
	}

	public AbstractSourceReference getCompareSourceReference() {
		return portletConfig == null ? null : portletConfig.getCompareSourceReference();
	}

	public SessionReference getCompareSessionReference() {
		return portletConfig == null ? null : portletConfig.getCompareSessionReference();
	}

	@Override
	public boolean isWorkingOnLiveSession() {
		SessionReference sessionReference = getSessionReference();
		return sessionReference != null && sessionReference.getType() == SessionType.live;
	}

	// --- delegators, parameters, permissions ---

	@Override
	public Object[] getInitialParameters() {
		return initialParameters;
	}

	@Override
	public void setInitialParameters(Object[] parameters) {
		this.initialParameters = parameters;
	}

	public DashboardEventPostInterface<PortletRequestEvent> getDashboardEventDelegator() {
		return dashboardEventDelegator;
	}

	@Override
	public void setDashboardEventDelegator(DashboardEventPostInterface<PortletRequestEvent> eventDelegator) {
		this.dashboardEventDelegator = eventDelegator;
	}

	public PortletRequestPostInterface<PortletRequestInterface> getPortletRequestDelegator() {
		return portletRequestDelegator;
	}

	@Override
	public void setPortletRequestDelegator(PortletRequestPostInterface<PortletRequestInterface> requestDelegator) {
		this.portletRequestDelegator = requestDelegator;
	}

	/** Interactions elsewhere do not outdate the data unless a subclass says so. */
	@Override
	public boolean requiresRefresh(InteractionRefreshEvent event) {
		return false;
	}

	/**
	 * Keeps the denial when it concerns the dashlet's main data (see
	 * {@link #shouldHandleAsMajorPermissionDeniedResponse(PortletResponseInterface)}).
	 */
	@Override
	public boolean handlePermissionDeniedResponse(PortletResponseInterface portletResponse) {
		if (!shouldHandleAsMajorPermissionDeniedResponse(portletResponse)) {
			return false;
		}
		PermissionDeniedException old = this.permissionDeniedException;
		this.permissionDeniedException = portletResponse.getPermissionDeniedException();
		firePropertyChange("permissionDenied", old, permissionDeniedException); //$NON-NLS-1$
		return true;
	}

	/** The denial of the default refresh is the one that concerns the dashlet's data. */
	protected boolean shouldHandleAsMajorPermissionDeniedResponse(PortletResponseInterface response) {
		return response != null && response.getResponseType() == RequestResponseType.Custom
				&& isDefaultRefreshRequest(response.getResponseId());
	}

	/** The warning the dashlet shows now, or null. */
	public AbstractDashletWarning getLastWarning() {
		return lastWarning;
	}

	/** Makes the warning the one the dashlet shows and tells the listeners ({@link #PROPERTY_LAST_WARNING}). */
	protected void setLastWarningAndFirePropertyChangeEvent(AbstractDashletWarning warning) {
		AbstractDashletWarning old = this.lastWarning;
		this.lastWarning = warning;
		firePropertyChange(PROPERTY_LAST_WARNING, old, warning);
	}

	/**
	 * Removes the warning the dashlet shows if it is of the given type (any type when the type is
	 * null) and tells the listeners.
	 */
	protected void clearLastWarningAndFirePropertyChangeEvent(AbstractDashletWarning.WarningType warningType) {
		AbstractDashletWarning old = this.lastWarning;
		if (old == null || (warningType != null && old.getWarningType() != warningType)) {
			return;
		}
		this.lastWarning = null;
		firePropertyChange(PROPERTY_LAST_WARNING, old, null);
	}

	@Override
	public PermissionDeniedException getPermissionDeniedException() {
		return permissionDeniedException;
	}

	@Override
	public Permission[] getRequiredManagementPermissions(PortletRequestInterface portletRequest) {
		return null;
	}

	@Override
	public Permission[] getRequiredSystemPermissions(PortletRequestInterface portletRequest, SessionReference sessionReference) {
		return null;
	}

	/** Asked of the dashboard the provider is in; denied while it is in none. */
	@Override
	public boolean hasPermission(Permission... permission) {
		return dashboardEventDelegator != null && dashboardEventDelegator.hasPermission(getSourceReference(), permission);
	}

	@Override
	public boolean hasSystemPermission(SessionReference sessionReference, Permission... permission) {
		return dashboardEventDelegator != null
				&& dashboardEventDelegator.hasSystemPermission(getSourceReference(), sessionReference, permission);
	}

	@Override
	public String getLastError() {
		return lastError;
	}

	protected void setLastError(String lastError) {
		this.lastError = lastError;
	}

	@Override
	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public void setServerTimestamp(long serverTimestamp) {
		long old = this.serverTimestamp;
		this.serverTimestamp = serverTimestamp;
		firePropertyChange("serverTimestamp", old, serverTimestamp); //$NON-NLS-1$
	}
}
