/*
 * Serves thread-dump comparison requests for the thread portlet. A request with id 2 is treated as
 * a ThreadDumpContentRequest. Its dump records and content filter go to the resource dump manager,
 * and the comparison result fills the ThreadDumpComparisonResponse that was passed in. Every other
 * id goes to the parent handler.
 */
package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpManager;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpComparisonResponse;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpContentRequest;

import java.util.List;

/**
 * Request handler working on {@link ThreadDumpContentRequest}s and {@link ThreadDumpComparisonResponse}s.
 */
public class ThreadDumpContentRequestResponseHandler extends ThreadDumpRequestResponseHandler {

	@Override
	public PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo, PortletTypeInterface portletType, PortletRequestInterface portletRequest, PortletResponseInterface portletResponse) {
		SessionReference sessionReference = null;

		// The accessor is cast before the switch, so it must be an AbstractResourceDumpManager
		// even for requests that the parent handles.
		AbstractResourceDumpManager resourceDumpAccess = (AbstractResourceDumpManager) this.getResourceDumpAccessor(); // the dump manager reads the dump contents
		int requestId = portletRequest.getRequestId();
		switch (requestId) {
			case 2:
				ThreadDumpContentRequest threadDumpContentRequest = (ThreadDumpContentRequest) portletRequest;
				sessionReference = threadDumpContentRequest.getSessionReference();
				List<DumpMainIdRecord> dumpMainIdRecords = threadDumpContentRequest.getDumpMainIdRecords();
				ThreadDumpContentFilter threadDumpContentFilter = threadDumpContentRequest.getThreadDumpContentFilter();
				// The same progress object is passed in, and its state is checked right after the
				// call.
				List<ThreadCompareInfo> dumpCompareInfos = resourceDumpAccess.compareThreadDumps(sessionReference, dumpMainIdRecords, threadDumpContentFilter, progressInfo);

				// A canceled or failed comparison returns a null response and skips done(), so the
				// progress is never marked finished on that path.
				if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
					return null;
				}

				progressInfo.done();

				// The caller must supply a ThreadDumpComparisonResponse for id 2. It is filled in
				// place and returned, holding the fixed dump id "comparison" along with the
				// requested records and the comparison results.
				ThreadDumpComparisonResponse threadDumpComparisonResponse = (ThreadDumpComparisonResponse) portletResponse;
				threadDumpComparisonResponse.setDumpId("comparison");
				threadDumpComparisonResponse.setDumpMainIdRecords(dumpMainIdRecords);
				threadDumpComparisonResponse.setThreadCompareInfos(dumpCompareInfos);
				return threadDumpComparisonResponse;
			default:
				// Any other request id is left to the parent handler with the arguments unchanged.
				return super.handlePortletRequest(progressInfo, portletType, portletRequest, portletResponse);
		}
	}

}
