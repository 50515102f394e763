package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskInterface;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResponse;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

/**
 * Answers the analyzer requests of the analytics dashlets: runs the requested analyzer through the
 * "analyzerInterface" adapter and fills the given analyzer response with the result (stamped with
 * the time it was computed), the analyzer type and the data model id of the request.
 */
public class AnalyzerRequestResponseHandler extends AbstractRequestResponseHandler {

	/**
	 * Returns null for requests that are no analyzer requests. The given response is filled in
	 * place, so callers that ignore the return value still see the result.
	 */
	@Override
	public PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo,
			PortletTypeInterface portletType,
			PortletRequestInterface portletRequest,
			PortletResponseInterface portletResponse) {
		if (!(portletRequest instanceof AnalyzerRequest)) {
			return null;
		}
		AnalyzerRequest analyzerRequest = (AnalyzerRequest) portletRequest;
		AnalyzerResponse analyzerResponse = (AnalyzerResponse) portletResponse;

		// Requests built without filters (e.g. the caller/callee refresh) are analyzed unfiltered.
		FilterConfigInterface filterConfig = analyzerRequest.getFilterConfig();
		if (filterConfig == null) {
			filterConfig = new GenericFilterConfig();
		}
		AnalyzerResultInterface analyzerResult = getAnalyzerInterface().runAnalyzer(
				analyzerRequest.getSessionReference(), analyzerRequest.getAnalyzerType(),
				analyzerRequest.getFilter(), filterConfig, analyzerRequest.getAnalyzerParameters(),
				progressInfo, getMemoryChecker());
		analyzerResult.setServerTimestamp(System.currentTimeMillis());

		analyzerResponse.setAnalyzerType(analyzerRequest.getAnalyzerType());
		analyzerResponse.setDataModelId(analyzerRequest.getDataModelId());
		analyzerResponse.setAnalyzerResult(analyzerResult);
		return analyzerResponse;
	}

	private AnalyzerTaskInterface getAnalyzerInterface() {
		return (AnalyzerTaskInterface) getAdapter("analyzerInterface");
	}

	/** Set by the client only; null on the server, where no memory check is made. */
	private MemoryCheckerInterface getMemoryChecker() {
		return (MemoryCheckerInterface) getAdapter("memoryCheckerInterface");
	}
}
