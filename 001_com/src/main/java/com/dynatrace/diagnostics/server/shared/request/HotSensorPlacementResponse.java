/*
 * Internal portlet response with the HotSensorPlacement identifier that carries one
 * HotSensorPlacementResult, which is null until setResult is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;

public class HotSensorPlacementResponse extends InternalPortletResponse {
	
	private HotSensorPlacementResult result;

	public HotSensorPlacementResponse() {
		super(InternalRequestResponseIdentifier.HotSensorPlacement);
	}
	
	public void setResult(HotSensorPlacementResult result) {
		this.result = result;
	}
	
	public HotSensorPlacementResult getResult() {
		return this.result;
	}
	
}
