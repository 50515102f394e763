/*
 * Lists the sessions that can be offered for comparison. It asks the session manager for its
 * available sessions, filtered by two predicates: one built from the given session reference and
 * one that keeps memory dumps of the Total category. The raw List cast then returns the resulting
 * sessions as dump session infos.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.core.datacenter.StoredSessionMemoryDumpCategoryFilter;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionTypeEvaluationFilter;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Server side request-response handler for the memory dump comparison.
 * Provides the available total memory dumps of a session.
 */
public class MemoryDumpCompareRequestResponseHandler extends MemoryDumpContentRequestResponseHandler {

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	protected List<DumpSessionInfo> getAvailableDumpInfos(SessionReference sessionReference) {
		List<Predicate<StoredSessionMetaData>> filters = new ArrayList<Predicate<StoredSessionMetaData>>(2);
		filters.add(new SessionTypeEvaluationFilter(sessionReference));
		filters.add(new StoredSessionMemoryDumpCategoryFilter(MemoryDumpType.Total));
		// The raw cast is unchecked; the elements are only treated as DumpSessionInfo when callers
		// read them.
		return (List) getSessionManager().getAvailableSessions(null, filters);
	}

}
