/*
 * Lists the stored sessions that the main portlet can show as memory dumps. getAvailableDumpInfos
 * hands the session manager two predicates on stored session metadata. One matches the session
 * type of the given reference, and the other keeps Total memory dumps.
 */
package com.dynatrace.diagnostics.portlets.memory.main;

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

public class MemoryDumpMainRequestResponseHandler extends MemoryDumpContentRequestResponseHandler {
	
	/**
	 * Returns the list of available dumps
	 * @param sessionReference session reference
	 * @return A list of all available dump info items
	 */
	@Override
	protected List<DumpSessionInfo> getAvailableDumpInfos( SessionReference sessionReference ) {
		// The capacity of 2 matches the two filters added below.
		List<Predicate<StoredSessionMetaData>> filters = new ArrayList<Predicate<StoredSessionMetaData>>(2);
		filters.add( new SessionTypeEvaluationFilter( sessionReference ) );
		filters.add( new StoredSessionMemoryDumpCategoryFilter(MemoryDumpType.Total));
		// The raw List cast hands back the session manager's result as DumpSessionInfo items, and
		// the element types are not checked here.
		return (List) getSessionManager().getAvailableSessions(null, filters);
	}
}
