/*
 * Portlet response that returns a list of chart source configurations plus an int
 * requestIdentifier, matching the same-named field in AddMeasureRequest.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;

import java.util.List;
import java.util.UUID;

public class AddMeasureResponse extends InteractivePortletResponse {

	/**
	 * Null until set. The setter stores the caller's list itself, so later changes to that list
	 * show through.
	 */
	private List<ChartSourceConfiguration> chartSourceConfigurations;
	/**
	 * Starts at 0 and is separate from the identifier passed to the superclass.
	 */
	private int requestIdentifier;

	public AddMeasureResponse(UUID portletId, InteractiveRequestResponseIdentifier requestIdentifier) {
		super(portletId, requestIdentifier);
	}

	public List<ChartSourceConfiguration> getChartSourceConfigurations() {
		return chartSourceConfigurations;
	}

	public void setChartSourceConfigurations(List<ChartSourceConfiguration> configurations) {
		chartSourceConfigurations = configurations;
	}

	public void setRequestIdentifier(int requestIdentifier) {
		this.requestIdentifier = requestIdentifier;
	}

	public int getRequestIdentifier() {
		return requestIdentifier;
	}
}
