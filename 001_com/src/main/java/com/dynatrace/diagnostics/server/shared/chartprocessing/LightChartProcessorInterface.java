/*
 * Chart processor contract that turns a ServerChartRequest into a ServerChartResponse, with an
 * optional progress reporter.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

public interface LightChartProcessorInterface extends RequestResponseHandlerAdapter {

	public ServerChartResponse getChartResponse(ServerChartRequest request);

	public ServerChartResponse getChartResponse(ServerChartRequest request, ProgressInfoInterface progressInfo);

}
