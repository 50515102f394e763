/*
 * Answers reference lookups in a memory dump for a portlet. Requests with id 3 are handled here
 * through the dump manager, and every other request id goes to the shared memory dump handler. For
 * id 3 the request supplies the session, the dump, the object ids and the direction flags. The
 * manager's result goes into the supplied response object along with the dump id, the reference
 * node id and the objects flag.
 */
package com.dynatrace.diagnostics.portlets.memory.reference;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpManager;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesResponse;

import java.util.List;
import java.util.UUID;

public class MemoryDumpReferenceRequestResponseHandler extends MemoryDumpRequestResponseHandler
{

	@Override
	public PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo, PortletTypeInterface portletType, PortletRequestInterface portletRequest, PortletResponseInterface portletResponse)
	{
		AbstractResourceDumpManager resourceDumpAccess = (AbstractResourceDumpManager) getResourceDumpAccessor(); // the dump manager reads the dump contents
		int requestId = portletRequest.getRequestId();
		switch (requestId)
		{
			// Request id 3 marks a references request, and both the request cast and the response
			// cast below rely on that pairing.
			case 3:
				MemoryDumpReferencesRequest memoryDumpReferencesRequest = (MemoryDumpReferencesRequest) portletRequest;
				SessionReference sessionReference = memoryDumpReferencesRequest.getSessionReference();
				// Only the first dump record of the request is used, and an empty list makes
				// get(0) throw.
				DumpMainIdRecord dumpMainIdRecord = memoryDumpReferencesRequest.getDumpMainIdRecords().get(0);

				int id = memoryDumpReferencesRequest.getId();

				/* Reference node Id is only used to identify the request in the response */
				UUID referenceNodeId = memoryDumpReferencesRequest.getReferenceNodeId();

				boolean useReferrers = memoryDumpReferencesRequest.isUseReferrers();
				boolean isForObjects = memoryDumpReferencesRequest.isForObjects();

				int[] objectIds = memoryDumpReferencesRequest.getObjectIds();

				// The progress info is passed down so the manager can flag cancellation or errors,
				// which are checked straight after.
				List<DumpRecordInfo> dumpRecordInfos = resourceDumpAccess.getMemoryDumpReferences(sessionReference, dumpMainIdRecord, id, objectIds, isForObjects, useReferrers, progressInfo);

				// After a cancelled or failed lookup no response is filled and null is returned,
				// so any partial result is dropped; done() is signalled only on success.
				if ((!progressInfo.isCanceled()) && (!progressInfo.isErroneous()))
				{
					progressInfo.done();
					MemoryDumpReferencesResponse memoryDumpReferencesResponse = (MemoryDumpReferencesResponse) portletResponse;
					memoryDumpReferencesResponse.setDumpId(dumpMainIdRecord.getDumpId());
					memoryDumpReferencesResponse.setReferenceNodeId(referenceNodeId);
					memoryDumpReferencesResponse.setForObjects(isForObjects);
					memoryDumpReferencesResponse.setDumpRecordInfos(dumpRecordInfos);
					return memoryDumpReferencesResponse;
				}

				return null;
			default:
				break;
		}
		// Reached only for request ids other than 3.
		return super.handlePortletRequest(progressInfo, portletType, portletRequest, portletResponse);
	}

}
