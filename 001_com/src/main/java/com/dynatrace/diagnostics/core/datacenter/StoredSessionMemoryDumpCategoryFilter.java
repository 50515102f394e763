/*
 * Filters stored-session metadata down to memory dumps of one category. eval rejects any session
 * whose type is not one of the three memdump types. Only then does it cast the metadata to
 * MemoryDumpSessionInfo and compare that category by reference with the one given to the
 * constructor.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.modern.Predicate;

public class StoredSessionMemoryDumpCategoryFilter implements Predicate<StoredSessionMetaData> {
	private MemoryDumpType dumpCategory;

	public StoredSessionMemoryDumpCategoryFilter(MemoryDumpType memoryDumpCategory) {
		this.dumpCategory = memoryDumpCategory;
	}

	@Override
	public boolean eval(StoredSessionMetaData sessionMeta) {
		if(sessionMeta.getType() != SessionMetaDataInterface.StoredSessionType.memdump_simple
				&& sessionMeta.getType() != SessionMetaDataInterface.StoredSessionType.memdump_extended
				&& sessionMeta.getType() != SessionMetaDataInterface.StoredSessionType.memdump_selective) {
			return false;
		}

		// The cast relies on the type check above: metadata of a memdump type has to implement
		// MemoryDumpSessionInfo, otherwise this line throws ClassCastException.
		MemoryDumpSessionInfo dumpSessionInfo = (MemoryDumpSessionInfo)sessionMeta;
		return dumpSessionInfo.getMemoryDumpCategory() == dumpCategory;
	}
}
