/*
 * Handles content requests for selective dumps through the base memory dump handler. It changes
 * only how available dumps are listed: stored sessions are filtered by session type and by the
 * Selective memory dump category.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.core.datacenter.StoredSessionMemoryDumpCategoryFilter;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionTypeEvaluationFilter;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.List;

public class SelectiveDumpRequestResponseHandler extends MemoryDumpContentRequestResponseHandler {

	/**
	 * Passes every argument straight to the base class, so request handling is identical to the
	 * parent.
	 */
	@Override
	public PortletResponseInterface handlePortletRequest(
			ProgressInfoInterface progressInfo, PortletTypeInterface portletType,
			PortletRequestInterface portletRequest,	PortletResponseInterface portletResponse) {

		return super.handlePortletRequest(progressInfo, portletType, portletRequest, portletResponse);
	}

	@Override
	protected List<DumpSessionInfo> getAvailableDumpInfos(
			SessionReference sessionReference) {

		// Builds two predicates over stored session metadata. The first is built from the given
		// session reference; the second matches the Selective dump category.
		List<Predicate<StoredSessionMetaData>> filters = new ArrayList<Predicate<StoredSessionMetaData>>(2);
		filters.add(new SessionTypeEvaluationFilter(sessionReference));
		filters.add(new StoredSessionMemoryDumpCategoryFilter(MemoryDumpType.Selective));

		// The raw cast relabels the returned session list as DumpSessionInfo elements without
		// checking each element.
		return (List) getSessionManager().getAvailableSessions(null, filters);
	}

}
