package com.dynatrace.diagnostics.sdk.dashboard.diagnostics;

import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

/**
 * The data provider of a diagnostics dashlet.
 */
public class DiagnosticsDataProvider<DMC extends DataModelConfig, DM extends DataModelInterface<?>> extends AbstractDataProvider<DMC, DM> {

	public DiagnosticsDataProvider(PortletConfig<DMC> portletConfig) {
		super(portletConfig);
	}

	public DiagnosticsDataProvider(PortletConfig<DMC> portletConfig, DM dataModel) {
		super(portletConfig, dataModel);
	}

	protected DiagnosticsDataProvider() {
		super();
	}

	/** Puts the request that {@link #doCreateRefreshRequest} makes for a refresh now into the event. */
	@Override
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		doCreateRefreshRequest(refreshEvent, new RefreshEvent());
	}

	/** Puts the dashlet's refresh request for the refresh into the event; by default the default refresh request. */
	public void doCreateRefreshRequest(PortletRequestEvent refreshEvent, RefreshEvent refresh) {
		super.createRefreshRequest(refreshEvent);
	}
}
