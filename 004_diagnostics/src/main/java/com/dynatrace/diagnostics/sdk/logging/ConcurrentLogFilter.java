/*
 * Keeps, for each record key, the time it was last let through, both in a map for lookup and in a
 * time-ordered priority queue for eviction; both hold the same entries. isLoggable lets the
 * subclass compute the key and decide, then evicts entries from the head of the queue that are
 * older than the interval or beyond maxSize. Updates use compare-and-set map operations, so among
 * concurrent duplicates only one record gets through. A flag lets one thread at a time run
 * eviction while the others skip it.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Thread-safe filter suppressing log records that were already logged within the configured interval. Records are identified by a hash computed by the subclasses, e.g.
 * from log level, message and class of the thrown exception. Two log records are considered as duplicates exactly and only if their hashes are equal.
 */
abstract class ConcurrentLogFilter implements ThrottledLogFilter {

	/**
	 * Maps a key hash to an immutable entry holding its last logging time; a refresh swaps in a
	 * new entry.
	 */
	private final ConcurrentMap<Integer, LogRecordMeta> filteredLogs;
	/**
	 * Holds the same entries as filteredLogs, oldest logTime first and ties broken by hash, so
	 * eviction only needs to inspect the head.
	 */
	private final BlockingQueue<LogRecordMeta> filterTimeOrdering;
	private final boolean onlyThrottlingLevels;
	/**
	 * Set while one thread evicts; other threads return at once instead of waiting.
	 */
	private final AtomicBoolean cleanUpRunning = new AtomicBoolean(false);
	final long interval;
	final int maxSize;

	ConcurrentLogFilter(long interval, int maxSize, boolean onlyThrottledLevels) {
		this.interval = interval;
		this.maxSize = maxSize;
		this.onlyThrottlingLevels = onlyThrottledLevels;
		this.filteredLogs = new ConcurrentHashMap<Integer, LogRecordMeta>();
		// maxSize + 1 is only the initial capacity, and the queue grows as needed; a maxSize below
		// 0 makes it less than 1, which the constructor rejects with IllegalArgumentException.
		this.filterTimeOrdering = new PriorityBlockingQueue<LogRecordMeta>(maxSize + 1);
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		// With onlyThrottledLevels set, a record whose level is not a ThrottledLevel passes
		// unfiltered and triggers no eviction.
		if (onlyThrottlingLevels && !(record.getLevel() instanceof ThrottledLevel)) {
			return true;
		}

		boolean loggable = true;
		long currentTimeMillis = System.currentTimeMillis();
		loggable = checkLoggingRequiredAndAddRecord(record, currentTimeMillis);

		cleanUpIfNecessary(currentTimeMillis);

		return loggable;
	}

	abstract boolean checkLoggingRequiredAndAddRecord(LogRecord record, long currentTimeMillis);

	boolean isLoggingRequired(Long lastLoggingTime, long currentTime) {
		// Strictly greater: with interval 300000 and last time 1000, a record at 301000 is
		// suppressed and one at 301001 passes. A null time means the key was never seen or has
		// been evicted.
		return lastLoggingTime == null || currentTime > lastLoggingTime + interval;
	}

	Long getLastLoggingTime(int hash) {
		LogRecordMeta logRecordMeta = filteredLogs.get(hash);
		return logRecordMeta == null ? null : logRecordMeta.logTime;
	}

	/**
	 * Returns true only for the thread whose map update succeeds; a concurrent thread that read
	 * the same lastLogTime fails, so its record is suppressed and one duplicate gets through per
	 * interval.
	 */
	boolean addFilteredLog(int hash, Long lastLogTime, long currentLogTime) {
		LogRecordMeta newLogRecord = new LogRecordMeta(hash, currentLogTime);

		if (lastLogTime == null) {
			// putIfAbsent fails if another thread stored this key after getLastLoggingTime read
			// it.
			if (filteredLogs.putIfAbsent(hash, newLogRecord) == null) {
				if (filterTimeOrdering.remainingCapacity() == 0) {
					cleanUpIfNecessary(currentLogTime);
				}
				filterTimeOrdering.offer(newLogRecord);
				return true;
			}
		} else {
			LogRecordMeta oldLogRecord = new LogRecordMeta(hash, lastLogTime);
			// replace succeeds only while the stored entry still equals the old one in both hash
			// and time; entries compare by value, so an object built here can stand for the stored
			// one.
			if (filteredLogs.replace(hash, oldLogRecord, newLogRecord)) {
				// Removing and re-adding keeps the queue position in step with the new time;
				// remove finds the old entry by equals.
				filterTimeOrdering.remove(oldLogRecord);
				filterTimeOrdering.add(new LogRecordMeta(hash, currentLogTime));
				return true;
			}
		}

		return false;
	}

	private void cleanUpIfNecessary(long currentTimeMillis) {
		if (!cleanUpRunning.compareAndSet(false, true)) {
			return;
		}

		try {
			// Walks from the oldest entry and stops at the first one that is neither outdated nor
			// over the size limit, since every entry behind it is newer.
			for (LogRecordMeta oldestLogRecord = filterTimeOrdering.peek(); oldestLogRecord != null; oldestLogRecord = filterTimeOrdering.peek()) {
				if (isCleanupRequired(oldestLogRecord, currentTimeMillis)) {
					filterTimeOrdering.remove(oldestLogRecord);
					// The two-argument remove drops the map entry only if it still holds this
					// exact time, so a key refreshed concurrently keeps its map entry.
					filteredLogs.remove(oldestLogRecord.hash, oldestLogRecord);
				} else {
					break;
				}
			}
		} finally {
			// Reset in finally so that an exception cannot leave eviction switched off for good.
			cleanUpRunning.set(false);
		}

	}

	private boolean isCleanupRequired(LogRecordMeta logRecord, long currentTimeMillis) {
		return isRecordOutdated(logRecord, currentTimeMillis) || isMaxSizeExceeded();
	}

	private boolean isRecordOutdated(LogRecordMeta logRecord, long currentTimeMillis) {
		// Uses the same boundary as isLoggingRequired: with interval 300000, an entry logged at
		// 1000 is evicted only once the time is past 301000.
		return logRecord.logTime + interval < currentTimeMillis;
	}

	private boolean isMaxSizeExceeded() {
		// Once size exceeds maxSize, the oldest entries are evicted even if they are still inside
		// the interval, so the next record for those keys is let through.
		return filterTimeOrdering.size() > maxSize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		filteredLogs.clear();
		// Every key loses its time, so the next record for each key is let through.
		filterTimeOrdering.clear();
	}

	/**
	 * Return size of internal filter map, i.e. number of registered duplicates. Internally this method first computes the size of the filter map and then asserts the fact
	 * that filter time order (i.e. priority queue) has the same size. This goes hand in hand that this method is intended for testing and validation purpose only.
	 * 
	 */
	@Override
	public int getFilterSize() {
		assert filteredLogs.size() == filterTimeOrdering.size() : String.format("Filter log map size was %d, but filter list size was %d - Beware that this check is not thread safe!",
				filteredLogs.size(), filterTimeOrdering.size());
		return filteredLogs.size();
	}

	/**
	 * Immutable key and time pair; equality, hash and ordering all use both fields, which lets
	 * replace and remove match entries built afresh.
	 */
	private static class LogRecordMeta implements Comparable<LogRecordMeta> {

		private final long logTime;
		private final int hash;

		LogRecordMeta(int hash, long logTime) {
			this.logTime = logTime;
			this.hash = hash;
		}

		@Override
		public int compareTo(LogRecordMeta o) {
			long thisCreationTime = logTime;
			long otherCreationTime = o.logTime;
			// Orders by time, oldest first; equal times fall back to the hash, so distinct keys
			// logged in the same millisecond still order consistently.
			return thisCreationTime < otherCreationTime ? -1
					: thisCreationTime == otherCreationTime ? compareHash(o) : 1;
		}

		private int compareHash(LogRecordMeta o) {
			int thisHash = hash;
			int otherHash = o.hash;
			return thisHash < otherHash ? -1 : thisHash == otherHash ? 0 : 1;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + hash;
			result = prime * result + (int) (logTime ^ (logTime >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			LogRecordMeta other = (LogRecordMeta) obj;
			// Equal exactly when compareTo returns 0, which agrees with hashCode, since that also
			// mixes both fields.
			return compareTo(other) == 0;
		}
	}

	/**
	 * Builds the integer keys; records that agree in level, message (when it is included) and
	 * thrown class get the same key.
	 */
	static final class LogRecordHasher {

		static int generateHash(int baseHash, LogRecord record) {
			return generateHash(baseHash, record, true);
		}

		static int generateHashIgnoringLogMessage(int baseHash, LogRecord record) {
			return generateHash(baseHash, record, false);
		}

		private static int generateHash(int baseHash, LogRecord record, boolean includeLogMsgIntoHash) {
			// Mixes a caller-chosen base into the record hash, e.g. base 2 and record hash 5 give
			// 39; int arithmetic wraps on overflow.
			return 17 * baseHash + generateHashInternal(record, includeLogMsgIntoHash);
		}

		static int generateHash(LogRecord record) {
			return generateHashInternal(record, true);
		}

		/**
		 * A null level, message or exception adds 0; only the exception's class counts, so two
		 * exceptions of one type with different messages give the same hash.
		 */
		private static int generateHashInternal(LogRecord record, boolean includeLogMsgIntoHash) {
			Level level = record.getLevel();
			String message = record.getMessage();
			Class<? extends Throwable> thrown = record.getThrown() == null ? null : record.getThrown().getClass();

			final int prime = 31;
			int result = 1;
			result = prime * result + ((level == null) ? 0 : level.hashCode());
			if (includeLogMsgIntoHash) {
				result = prime * result + ((message == null) ? 0 : message.hashCode());
			}
			result = prime * result + ((thrown == null) ? 0 : thrown.hashCode());
			return result;
		}

		private LogRecordHasher() {
			// hide me
		}

	}

}
