/*
 * Serves memory dump portlet requests on the server side. Request id 4 asks the resource dump
 * manager for the dynamic sizes of the given dump records and places the result in the response.
 * That result is the DynamicSizeResult that the data model's setDynamicSizeResult later splits
 * into class and object size updates. Every other request id is passed to the parent handler.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpManager;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeResponse;

import java.util.List;

/**
 * The Class MemoryDumpRequestResponseHandler.
 */
public class MemoryDumpRequestResponseHandler extends
		ResourceDumpRequestResponseHandler {

	@Override
	public PortletResponseInterface handlePortletRequest(
			ProgressInfoInterface progressInfo,
			PortletTypeInterface portletType,
			PortletRequestInterface portletRequest,
			PortletResponseInterface portletResponse) {

		// The accessor must be an AbstractResourceDumpManager, otherwise this cast throws
		// ClassCastException.
		AbstractResourceDumpManager resourceDumpAccess = (AbstractResourceDumpManager) getResourceDumpAccessor(); // the dump manager reads the dump contents
		int requestId = portletRequest.getRequestId();

		switch (requestId) {

		// memory dump dynamic size request
		case 4: {
			// A request with id 4 must be a MemoryDumpDynamicSizeRequest, and the response passed
			// in must be a MemoryDumpDynamicSizeResponse.
			MemoryDumpDynamicSizeRequest memoryDumpDynamicSizeRequest = (MemoryDumpDynamicSizeRequest) portletRequest;

			SessionReference sessionReference = memoryDumpDynamicSizeRequest.getSessionReference();
			DynamicSizeCalculationParams params = memoryDumpDynamicSizeRequest.getDynamicSizeCalculationParams();
			List<MemoryDumpSizeRequestResponseRecord> sizeRequestRecords = memoryDumpDynamicSizeRequest.getSizeRequestRecords();

			// progressInfo is passed to the manager and its state is checked right after the call
			// returns.
			DynamicSizeResult dynamicSizeResult = resourceDumpAccess
					.getMemoryDumpDynamicSize(sessionReference, sizeRequestRecords, params, progressInfo);

			// On cancel or error, null is returned instead of a response and done() is never
			// called.
			if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
				return null;
			}

			progressInfo.done();

			MemoryDumpDynamicSizeResponse memoryDumpDynamicSizeResponse = (MemoryDumpDynamicSizeResponse) portletResponse;
			memoryDumpDynamicSizeResponse.setDynamicSizeResult(dynamicSizeResult);

			return memoryDumpDynamicSizeResponse;
		}

		}

		// Case 4 always returns before this point, so only other request ids reach the parent
		// handler.
		return super.handlePortletRequest(progressInfo, portletType, portletRequest, portletResponse);
	}
}
