/*
 * Serves memory dump portlet requests by their numeric request id. Each handled case casts the
 * request to its concrete type, reads the session reference, the dump records and the filter or
 * ids from it, and calls the matching method of the resource dump manager with the shared progress
 * info. If the progress is then canceled or erroneous, the case returns null. Otherwise it marks
 * the progress done, fills the response object it was given (cast to the type for that id) and
 * returns it. Ids not handled here go to the superclass handler.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpManager;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpClassComparisonRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpClassComparisonResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpComparisonResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpContentRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpContentResponse;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpObjectsRequest;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpObjectsResponse;

import java.util.List;

public class MemoryDumpContentRequestResponseHandler extends MemoryDumpRequestResponseHandler {
	@Override
	public PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo, PortletTypeInterface portletType, PortletRequestInterface portletRequest,
			PortletResponseInterface portletResponse) {
		SessionReference sessionReference = null;
		DumpMainIdRecord dumpMainIdRecord = null;

		// The cast requires the accessor from the superclass to be an AbstractResourceDumpManager,
		// because every case below calls methods that only this type declares.
		final AbstractResourceDumpManager resourceDumpAccess = (AbstractResourceDumpManager) getResourceDumpAccessor(); // the dump manager reads the dump contents

		int requestId = portletRequest.getRequestId();
		switch (requestId) {
		// Id 1 loads the class-level content of a single dump. Only the first entry of the record
		// list is read, so the request must carry at least one record. The filter is forwarded
		// unchanged.
		case 1: {
			MemoryDumpContentRequest memoryDumpContentRequest = (MemoryDumpContentRequest) portletRequest;
			sessionReference = memoryDumpContentRequest.getSessionReference();
			dumpMainIdRecord = memoryDumpContentRequest.getDumpMainIdRecords().get(0);
			MemoryDumpContentFilter memoryDumpContentFilter = memoryDumpContentRequest.getMemoryDumpContentFilter();
			List<DumpClassInfo> dumpClassInfos = resourceDumpAccess.getMemoryDumpContent(sessionReference, dumpMainIdRecord, memoryDumpContentFilter,
					progressInfo);

			// This is checked after the manager returns, so a canceled or failed load gives null
			// instead of a partly filled response, and done() is never reached.
			if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
				return null;
			}

			progressInfo.done();

			MemoryDumpContentResponse memoryDumpContentResonse = (MemoryDumpContentResponse) portletResponse;
			// The response pairs the class list with the dump id of the record that was read.
			memoryDumpContentResonse.setDumpId(dumpMainIdRecord.getDumpId());
			memoryDumpContentResonse.setDumpClassInfos(dumpClassInfos);

			return memoryDumpContentResonse;
		}

		// Id 2 lists the instances of one class in a single dump, again reading only the first
		// record.
		case 2: {
			MemoryDumpObjectsRequest memoryDumpObjectsRequest = (MemoryDumpObjectsRequest) portletRequest;
			sessionReference = memoryDumpObjectsRequest.getSessionReference();
			dumpMainIdRecord = memoryDumpObjectsRequest.getDumpMainIdRecords().get(0);
			// The request's id is the class id here. The limit flag, the maximum count and the
			// dynamic-size-only flag are forwarded as given to bound or narrow the object list.
			int classId = memoryDumpObjectsRequest.getId();
			boolean limitNumberOfObjects = memoryDumpObjectsRequest.isLimitNumberOfObjects();
			int maxNumberOfObjects = memoryDumpObjectsRequest.getMaxNumberOfObjects();
			boolean onlyDynSizeCalculatedObjects = memoryDumpObjectsRequest.isOnlyDynSizeCalculatedObjects();
			List<DumpObjectInfo> dumpObjectInfos = resourceDumpAccess.getMemoryDumpObjects(sessionReference, dumpMainIdRecord, classId, limitNumberOfObjects,
					maxNumberOfObjects, onlyDynSizeCalculatedObjects, progressInfo);

			if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
				return null;
			}

			progressInfo.done();

			MemoryDumpObjectsResponse memoryDumpObjectsResponse = (MemoryDumpObjectsResponse) portletResponse;
			memoryDumpObjectsResponse.setDumpId(dumpMainIdRecord.getDumpId());
			// The class id is echoed into the response next to the object list it produced.
			memoryDumpObjectsResponse.setClassId(classId);
			memoryDumpObjectsResponse.setDumpObjectInfos(dumpObjectInfos);

			return memoryDumpObjectsResponse;
		}

		// Id 5 compares several dumps. The whole record list goes to the manager and is also set
		// on the response.
		case 5: {
			MemoryDumpContentRequest memoryDumpContentRequest = (MemoryDumpContentRequest) portletRequest;
			sessionReference = memoryDumpContentRequest.getSessionReference();
			List<DumpMainIdRecord> dumpMainIdRecords = memoryDumpContentRequest.getDumpMainIdRecords();
			MemoryDumpContentFilter memoryDumpContentFilter = memoryDumpContentRequest.getMemoryDumpContentFilter();

			List<DumpClassCompareInfo> dumpCompareInfos = resourceDumpAccess
					.compareMemoryDumps(sessionReference, dumpMainIdRecords, memoryDumpContentFilter, progressInfo);

			if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
				return null;
			}

			progressInfo.done();

			MemoryDumpComparisonResponse memoryDumpComparisonResponse = (MemoryDumpComparisonResponse) portletResponse;
			// A comparison spans several dumps, so the response carries the fixed id "comparison"
			// instead of a single dump's id.
			memoryDumpComparisonResponse.setDumpId("comparison");
			memoryDumpComparisonResponse.setDumpMainIdRecords(dumpMainIdRecords);
			memoryDumpComparisonResponse.setDumpClassCompareInfos(dumpCompareInfos);

			return memoryDumpComparisonResponse;
		}

		// Id 6 loads class content across the listed dumps for the given class ids. The compared
		// class id is not sent to the manager; it is only echoed in the response.
		case 6: {
			MemoryDumpClassComparisonRequest memoryDumpClassComparisonRequest = (MemoryDumpClassComparisonRequest) portletRequest;
			sessionReference = memoryDumpClassComparisonRequest.getSessionReference();
			List<DumpMainIdRecord> dumpMainIdRecords = memoryDumpClassComparisonRequest.getDumpMainIdRecords();
			int[] classIds = memoryDumpClassComparisonRequest.getClassIds();
			int comparedClassId = memoryDumpClassComparisonRequest.getComparedClassId();
			MemoryDumpContentFilter memoryDumpContentFilter = memoryDumpClassComparisonRequest.getMemoryDumpContentFilter();

			List<DumpClassInfo> dumpClassInfo = resourceDumpAccess.getComparisonClassContent(sessionReference, dumpMainIdRecords, classIds,
					memoryDumpContentFilter, progressInfo);

			if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
				return null;
			}

			progressInfo.done();

			MemoryDumpClassComparisonResponse memoryDumpClassComparisonResponse = (MemoryDumpClassComparisonResponse) portletResponse;
			memoryDumpClassComparisonResponse.setDumpMainIdRecords(dumpMainIdRecords);
			memoryDumpClassComparisonResponse.setDumpClassInfos(dumpClassInfo);
			memoryDumpClassComparisonResponse.setComparedClassId(comparedClassId);
			return memoryDumpClassComparisonResponse;
		}

		// Id 7 runs the manager's optimize step on the listed dumps with default task params,
		// using the same request type as ids 1 and 5.
		case 7: {
			MemoryDumpContentRequest memoryDumpContentRequest = (MemoryDumpContentRequest) portletRequest;
			sessionReference = memoryDumpContentRequest.getSessionReference();
			MemoryDumpContentFilter memoryDumpContentFilter = memoryDumpContentRequest.getMemoryDumpContentFilter();

			List<DumpMainIdRecord> records = memoryDumpContentRequest.getDumpMainIdRecords();
			List<MemoryDumpSessionInfo> dumpMainInfos = resourceDumpAccess.optimizeMemoryDumpContent(sessionReference, records, memoryDumpContentFilter,
					new MemoryDumpTaskParams(), progressInfo);

			if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
				return null;
			}

			progressInfo.done();

			ResourceDumpRefreshResponse resourceDumpMainResponse = (ResourceDumpRefreshResponse) portletResponse;
			// Each returned session info is added as an available dump on the refresh response, in
			// the order the manager returned them.
			for (MemoryDumpSessionInfo cur : dumpMainInfos) {
				resourceDumpMainResponse.addAvailableDumpInfo(cur);
			}

			return resourceDumpMainResponse;
		}

		// Ids 3 and 4, and any id not listed above, are passed unchanged to the superclass
		// handler.
		default:
			return super.handlePortletRequest(progressInfo, portletType, portletRequest, portletResponse);
		}
	}
}
