/*
 * Makes the abstract provider concrete. Its custom requests carry the dashlet's id, and its custom
 * responses are plain. DashboardTest, in the same package, reads the answers field after it hands
 * responses back.
 */
package com.dynatrace.diagnostics.sdk.dashboard.internal;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;

/** The data provider of the dashlet type of the dashboard tests: it counts the answers it gets. */
public class CounterDataProvider extends AbstractDataProvider<DataModelConfig, DataModelInterface<?>> {

	/**
	 * Starts at 0 and rises by one for each notifyResponseReceived call, after the superclass has
	 * handled the response.
	 */
	int answers;

	@SuppressWarnings("unchecked")
	public CounterDataProvider(PortletConfig<?> config) {
		// The unchecked cast narrows the wildcard config to the type parameter that the superclass
		// constructor expects.
		super((PortletConfig<DataModelConfig>) config);
	}

	@Override
	protected CustomPortletRequest createCustomRequest(int customRequestId) {
		// The portlet id lets DashboardTest match each request to its dashlet.
		return new CustomPortletRequest(getPortletId(), customRequestId);
	}

	@Override
	protected CustomPortletResponse createCustomResponse(int customResponseId) {
		return new CustomPortletResponse(customResponseId);
	}

	@Override
	public void notifyResponseReceived(PortletResponseInterface portletResponse) {
		// The superclass runs first, so the count rises only if it returns normally.
		super.notifyResponseReceived(portletResponse);
		answers++;
	}
}
