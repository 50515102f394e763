package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.core.datacenter.shared.SessionTypeEvaluationFilter;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.AbstractResourceDumpManager;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpContentRequest;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpContentResponse;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collections;
import java.util.List;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

/**
 * Thread Dump Request Response Handler. Implements the server side data access to the<br>
 * thread dump data store through the resource dump access interface.<br>
 */
public class ThreadDumpRequestResponseHandler extends ResourceDumpRequestResponseHandler {
	
	/**
	 * This is the class which is called by the framework. Example implementation on how requests could be handled.
	 * Has to be extended to handle more request types.
	 * @param progressInfo Interface for progress calculation. Use this object to pass progress information and
	 * to check for cancellation of request processing.
	 * @param portletType Type of the portlet.
	 * @param portletRequest Request, sent by the client.
	 * @param portletResponse Response, to return to the client.
	 * @return If results are returned, a portlet response object, null if no results are present.
	 */
	@Override
	public PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo, PortletTypeInterface portletType, PortletRequestInterface portletRequest, PortletResponseInterface portletResponse) {

		// Stays null for every request id except 1.
		SessionReference sessionReference = null;
		AbstractResourceDumpManager resourceDumpAccess = (AbstractResourceDumpManager) getResourceDumpAccessor(); // the dump manager reads the dump contents
		switch (portletRequest.getRequestId()) {
		// Request id 1 is the thread dump content request; every other id is passed to the
		// resource dump handler.
		case 1: // thread dump content request
			ThreadDumpContentRequest threadDumpContentRequest = (ThreadDumpContentRequest) portletRequest;
			// get the request and response objects 
			sessionReference = threadDumpContentRequest.getSessionReference();
			// Only the first dump record is read. The request must carry at least one record, or
			// get(0) throws.
			DumpMainIdRecord dumpMainIdRecord = threadDumpContentRequest.getDumpMainIdRecords().get(0);
			// get the data from the dump on the server side using the resource dump dateaccess interface
			List<ThreadInfo> threadInfos = resourceDumpAccess.getThreadDumpContent(sessionReference, dumpMainIdRecord, new ThreadDumpContentFilter(), progressInfo);
			// check if the request was cancelled from outside
			if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
				// Returning null here skips progressInfo.done() and leaves the response unfilled;
				// per the method contract, null means no results.
				return null;
			}
			// done with getting the request, indicate this on the progress info
			progressInfo.done();
			// set the response
			ThreadDumpContentResponse threadDumpContentResonse = (ThreadDumpContentResponse) portletResponse;
			// The dump id is set on the response so the client can match the returned threads to
			// the dump they came from.
			threadDumpContentResonse.setDumpId(dumpMainIdRecord.getDumpId());
			threadDumpContentResonse.setThreadInfos(threadInfos);
			return threadDumpContentResonse;
		default:
			return super.handlePortletRequest(progressInfo, portletType, portletRequest, portletResponse);
		}
	
	}
	
	
	/**
	 * Returns a list of thread dumps based on the filter specified by the session reference. 
	 * @param dumpType session reference used to filter the sessions
	 * @return List of thread dump information records
	 */
	@Override
	protected List<DumpSessionInfo> getAvailableDumpInfos(SessionReference dumpType) {
		// The raw casts let the session list be returned as DumpSessionInfo and the filter be
		// passed as a Predicate. Element types are not checked here.
		return getSessionManager().getAvailableSessions(
				SessionMetaDataInterface.StoredSessionType.threaddump, 
				// evaluate the session type using an filter
				Collections.<Predicate<StoredSessionMetaData>>singletonList((Predicate) new SessionTypeEvaluationFilter(dumpType)));
	}
	
	
}
