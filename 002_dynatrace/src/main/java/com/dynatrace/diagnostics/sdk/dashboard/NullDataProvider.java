package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;

/**
 * The data provider of dashlets that get no data (e.g. text or web page dashlets): it makes no
 * requests and has no data model.
 */
public class NullDataProvider extends AbstractDataProvider<DataModelConfig, DataModelInterface<?>> {

	@SuppressWarnings("unchecked")
	public NullDataProvider(PortletConfig<?> portletConfig) {
		super((PortletConfig<DataModelConfig>) portletConfig);
	}

	/** No request gets the dashlet's data. */
	@Override
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
	}
}
