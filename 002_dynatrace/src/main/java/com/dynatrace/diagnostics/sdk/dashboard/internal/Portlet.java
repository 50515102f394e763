package com.dynatrace.diagnostics.sdk.dashboard.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletReporterInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardEventPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.DashboardRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestPostInterface;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * A dashlet open in a dashboard: its settings and data provider. The requests of the data
 * provider go out as events of the dashboard, each answered back to this dashlet, which hands the
 * response to its data provider.
 */
public class Portlet implements PortletInterface, PortletResponseHandlerInterface {

	private static final Logger logger = Logger.getLogger(Portlet.class.getName());

	private final Dashboard dashboard;
	private final PortletConfig<?> config;
	private final DataProviderInterface dataProvider;
	private final Map<String, Object> initialParametersMap;
	private volatile boolean suppressAutoRefresh;
	private PortletReporterInterface reporter;

	/**
	 * @param dashboard the dashboard the dashlet is in; null for a dashlet shown by itself
	 * @param initialParameters the data the dashlet is opened with; may be null
	 * @param initialParametersMap the parameters the dashlet is opened with; may be null
	 */
	public Portlet(Dashboard dashboard, PortletConfig<?> config, DataProviderInterface dataProvider, Object[] initialParameters,
			Map<String, Object> initialParametersMap) {
		this.dashboard = dashboard;
		this.config = config;
		this.dataProvider = dataProvider;
		this.initialParametersMap = initialParametersMap;
		if (dataProvider != null) {
			if (initialParameters != null) {
				dataProvider.setInitialParameters(initialParameters);
			}
			dataProvider.setDashboardEventDelegator(getDashboardEventPostInterface());
			dataProvider.setPortletRequestDelegator(new PortletRequestPostInterface<PortletRequestInterface>() {
				@Override
				public void postRequest(PortletRequestInterface portletRequest, String description) {
					Portlet.this.postRequest(portletRequest, description);
				}
			});
		}
	}

	/**
	 * Where the events of the data provider go: into the dashboard's events, answered back to
	 * this dashlet. Without a dashboard they are dropped and no permission is granted.
	 */
	protected DashboardEventPostInterface<PortletRequestEvent> getDashboardEventPostInterface() {
		return new DashboardEventPostInterface<PortletRequestEvent>() {
			@Override
			public void postEvent(PortletRequestEvent event) {
				if (event.getPortletResponseHandler() == null) {
					event.setPortletResponseHandler(Portlet.this);
				}
				if (dashboard != null) {
					List<PortletRequestEvent> events = new ArrayList<PortletRequestEvent>(1);
					events.add(event);
					dashboard.postEvents(events);
				}
			}

			@Override
			public boolean hasPermission(AbstractSourceReference sourceReference, Permission[] permission) {
				return dashboard != null && dashboard.hasPermission(sourceReference, permission);
			}

			@Override
			public boolean hasSystemPermission(AbstractSourceReference sourceReference, SessionReference sessionReference,
					Permission[] permission) {
				return dashboard != null && dashboard.hasSystemPermission(sourceReference, sessionReference, permission);
			}
		};
	}

	/** An event for a request of this dashlet to its data source, answered back to it. */
	public PortletRequestEvent createPortletRequestEvent() {
		PortletRequestEvent event = new PortletRequestEvent(dataProvider, config.getType(), config.getName(), config.getSourceReference(),
				config.getSessionReference());
		event.setPortletResponseHandler(this);
		return event;
	}

	/**
	 * The event with the request that gets the dashlet's data; null if the data provider makes none
	 * (or auto refreshes are suppressed and the trigger is one).
	 */
	PortletRequestEvent createRefreshEvent(RefreshEvent.RefreshEventTrigger trigger) {
		if (dataProvider == null || (suppressAutoRefresh && trigger == RefreshEvent.RefreshEventTrigger.Auto)) {
			return null;
		}
		PortletRequestEvent event = createPortletRequestEvent();
		dataProvider.createRefreshRequest(event);
		return event.getPortletRequest() == null ? null : event;
	}

	/** Sends the request as an event of the dashboard. */
	public void postRequest(PortletRequestInterface portletRequest) {
		postRequest(portletRequest, null);
	}

	public void postRequest(PortletRequestInterface portletRequest, String description) {
		PortletRequestEvent event = createPortletRequestEvent();
		event.setEventDescription(description);
		event.setPortletRequest(portletRequest);
		getDashboardEventPostInterface().postEvent(event);
	}

	@Override
	public void refreshData(RefreshEvent.RefreshEventTrigger trigger) {
		PortletRequestEvent event = createRefreshEvent(trigger);
		if (event != null) {
			getDashboardEventPostInterface().postEvent(event);
		}
	}

	@Override
	public boolean handlePortletResponse(PortletRequestEvent requestEvent, PortletResponseInterface portletResponse) {
		notifyResponseReceived(portletResponse);
		return true;
	}

	@Override
	public void notifyResponseReceived(PortletResponseInterface response) {
		if (dataProvider != null) {
			dataProvider.notifyResponseReceived(response);
		}
	}

	@Override
	public void setSuppressAutoRefresh(boolean suppressAutoRefresh) {
		this.suppressAutoRefresh = suppressAutoRefresh;
	}

	@Override
	public PortletConfig<?> getConfig() {
		return config;
	}

	@Override
	public DataProviderInterface getDataProvider() {
		return dataProvider;
	}

	@Override
	public DashboardInterface getDashboard() {
		return dashboard;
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
		if (!TextUtils.isNullOrEmpty(config.getDescription())) {
			return config.getDescription();
		}
		return config.getType() == null ? null : config.getType().getDescription();
	}

	public ImageReference getIcon() {
		return config.getType() == null ? null : config.getType().getIcon();
	}

	@Override
	public Map<String, Object> getInitialParametersMap() {
		return initialParametersMap != null ? initialParametersMap : config.getInitialParametersMap();
	}

	/** Made by the dashlet's type on first use; null where the type names no reporter or it cannot be made. */
	@Override
	public synchronized PortletReporterInterface getReporter() {
		if (reporter == null && config.getType() instanceof PortletType && config.getType().supportsReporting()) {
			try {
				reporter = ((PortletType) config.getType()).createReporter();
			} catch (PortletInitializationException e) {
				logger.log(Level.WARNING, "Cannot report dashlet '" + getName() + "'", e);
			}
		}
		return reporter;
	}
}
