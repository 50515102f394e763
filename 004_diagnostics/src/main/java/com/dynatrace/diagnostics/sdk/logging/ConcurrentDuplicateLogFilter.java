/*
 * Suppresses repeated records by hashing level, message and thrown exception class into one key; a
 * record passes only if its key is new or its interval has passed and this thread wins the map
 * update.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.logging.LogRecord;

class ConcurrentDuplicateLogFilter extends ConcurrentLogFilter {

	ConcurrentDuplicateLogFilter(long interval, int maxSize, boolean onlyThrottledLevels) {
		super(interval, maxSize, onlyThrottledLevels);
	}

	boolean checkLoggingRequiredAndAddRecord(LogRecord record, long currentTimeMillis) {
		int hash = LogRecordHasher.generateHash(record);
		Long lastLoggingTime = getLastLoggingTime(hash);
		return isLoggingRequired(lastLoggingTime, currentTimeMillis) && addFilteredLog(hash, lastLoggingTime, currentTimeMillis);
	}
}
