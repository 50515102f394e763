/*
 * Manages thread dump sessions. It reuses the dump session handling of its superclass and only
 * changes how the stored dump record is refreshed from the session metadata.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpIOFactory;

public class ThreadDumpSessionManagementHandler extends DumpSessionManagementHandler {

	public ThreadDumpSessionManagementHandler(ThreadDumpIOFactory ioFactory) {
		super(ioFactory);
	}

	@Override
	protected void updateDumpMetaDataFile(DumpMainRecord dumpMetaData, StoredSessionMetaData sessionInfo) {
		// Only ThreadDumpMainRecord records are refreshed; other records stay unchanged. The cast
		// assumes sessionInfo is a ThreadDumpSessionInfo and throws ClassCastException otherwise.
		if (dumpMetaData instanceof ThreadDumpMainRecord)
			((ThreadDumpMainRecord) dumpMetaData).updateFrom((ThreadDumpSessionInfo) sessionInfo);
	}
}
