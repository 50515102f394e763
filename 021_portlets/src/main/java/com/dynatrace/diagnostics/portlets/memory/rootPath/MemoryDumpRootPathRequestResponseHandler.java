/*
 * Serves two memory dump portlet requests, chosen by the request id. One computes dynamic sizes
 * for a set of size records. The other fetches root paths for a list of object ids in one dump.
 * Both read through the dump manager from getResourceDumpAccessor and pass the caller's
 * progressInfo into the long-running call. Each then fills the response object the caller supplied
 * and returns it. Any other id is logged as severe and handed to the parent handler.
 */
package com.dynatrace.diagnostics.portlets.memory.rootPath;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpManager;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpRootPathRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpRootPathResponse;

import java.util.List;
import java.util.logging.Logger;

public class MemoryDumpRootPathRequestResponseHandler extends MemoryDumpRequestResponseHandler {

	static Logger logger = Logger.getLogger(MemoryDumpRootPathRequestResponseHandler.class.getName());
	
	@Override
	public PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo, PortletTypeInterface portletType, 
			PortletRequestInterface portletRequest, PortletResponseInterface portletResponse) {
		AbstractResourceDumpManager resourceDumpAccess = (AbstractResourceDumpManager) getResourceDumpAccessor(); // the dump manager reads the dump contents
		int requestId = portletRequest.getRequestId();
		SessionReference sessionReference;
		List<MemoryDumpSizeRequestResponseRecord> requestRecords;
		DynamicSizeCalculationParams params;
		DynamicSizeResult dynamicSizeResult;
		
		// Each case casts the request and the response to its own concrete types, so the id must
		// match the objects the caller passed in or the cast fails.
		switch(requestId) {
			// dynamic size request
			case 4:
				MemoryDumpDynamicSizeRequest dynSizeRequest = (MemoryDumpDynamicSizeRequest)portletRequest;
				sessionReference = dynSizeRequest.getSessionReference();
				requestRecords = dynSizeRequest.getSizeRequestRecords();
				params = dynSizeRequest.getDynamicSizeCalculationParams();
				dynamicSizeResult = resourceDumpAccess.getMemoryDumpDynamicSize(sessionReference, requestRecords, params, progressInfo);
				// The result is stored and returned only when the calculation finished normally; a
				// canceled or erroneous run returns null and leaves done() uncalled.
				if(!progressInfo.isCanceled() && !progressInfo.isErroneous()) {
					progressInfo.done();
					MemoryDumpDynamicSizeResponse memoryDumpDynamicSizeResponse = (MemoryDumpDynamicSizeResponse)portletResponse;
					memoryDumpDynamicSizeResponse.setDynamicSizeResult(dynamicSizeResult);
					return memoryDumpDynamicSizeResponse;
				}
				return null;
			// root path request
			case 8:
				MemoryDumpRootPathRequest rpRequest = (MemoryDumpRootPathRequest)portletRequest;
				sessionReference = rpRequest.getSessionReference();
				// Only the first dump id record is used, so the request must carry at least one;
				// its dump id is also copied into the response.
				DumpMainIdRecord dumpMainIdRecord = rpRequest.getDumpMainIdRecords().get(0);
				List<MemoryDumpRootPath> result = resourceDumpAccess.getMemoryDumpRootPaths(sessionReference, 
						dumpMainIdRecord, rpRequest.getObjectIds(), progressInfo);
				// Unlike the dynamic size case, done() is called here without checking for
				// cancellation or errors.
				progressInfo.done();
				MemoryDumpRootPathResponse rpResponse = (MemoryDumpRootPathResponse)portletResponse;
				rpResponse.setDumpId(dumpMainIdRecord.getDumpId());
				rpResponse.setRootPaths(result);
				return rpResponse;
			// The default label is empty and both known cases return, so only unknown ids reach
			// the log line and the parent fallback below.
			default:
		}
		logger.severe("unknown requestID:" + requestId);
		
		return super.handlePortletRequest(progressInfo, portletType, portletRequest, portletResponse);
	}
}
