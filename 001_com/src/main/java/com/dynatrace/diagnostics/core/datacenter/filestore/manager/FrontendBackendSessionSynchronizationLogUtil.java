/*
 * Writes synchronization log messages with a "[Sync] " prefix, always for WARNING and above and
 * for lower levels only when the logSyncInfos debug flag is on.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FrontendBackendSessionSynchronizationLogUtil {

	private static final String SYNC_PREFIX = "[Sync] ";
	
	public static final String NAME_DEBUGFLAG_LOG_SYNC_INFOS = "com.dynatrace.diagnostics.core.datacenter.filestore.manager.logSyncInfos";
	private static final DebugFlag logSyncInfosFlag = DebugFlagUtils.getBooleanFlag(NAME_DEBUGFLAG_LOG_SYNC_INFOS, false);
	
	public static void logSyncInfo(Logger logger, Level level, String message) {
		logSyncInfo(logger, level, message, null);
	}

	public static void logSyncInfo(Logger logger, Level level, String message, Exception exc) {
		// Compares numeric level values: SEVERE or WARNING always passes, while INFO is written
		// only when the debug flag is set.
		if (level.intValue() >= Level.WARNING.intValue() || logSyncInfosFlag.getValue()) {
			String msg = SYNC_PREFIX + message;
			if(exc != null) {
				logger.log(level, msg, exc);
			}
			else {
				logger.log(level, msg);
			}
		}
	}
	
}
