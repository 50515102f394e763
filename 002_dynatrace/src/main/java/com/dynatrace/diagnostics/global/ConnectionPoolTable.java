/*
 * Maps connection pool ids to their ConnectionPoolData for lookups, guarded by a read-write lock
 * so many readers can run while removeAndPut changes the table exclusively. Tables are created
 * through a replaceable static factory. removeAndPut either keeps a pool that replaces itself as a
 * single fallback pool, or clears that fallback, drops the given old ids and stores the new entry.
 * getById falls back to the single pool. On a true miss it tells the listener, counts the miss and
 * stores a shared placeholder, so later lookups of that id return null without notifying again.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.util.modern.IntHashMap;

import java.util.Arrays;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionPoolTable {

	/**
	 * Callback for ids that getById could not resolve. getById passes 0 as the first argument and
	 * the missing id as the only array element. getInstanceName is used only in log text.
	 */
	public interface PoolsNotFoundListener {
		void notifyPoolsNotFound(int id, int[] removedIds);

		String getInstanceName();
	}

	/**
	 * Overriding newInstance in a subclass and passing that subclass to setFactory makes the
	 * static newInstance return a different table type.
	 */
	public static class Factory {

		/** protected constructor to prevent arbitrary instantiation */
		protected Factory() { }

		protected ConnectionPoolTable newInstance() {
			return new ConnectionPoolTable();
		}
	}

	private static Factory factory = new Factory();

	public static void setFactory(Factory f) {
		factory = f;
	}

	public static ConnectionPoolTable newInstance() {
		return factory.newInstance();
	}

	/** protected constructor to prevent arbitrary instantiation */
	protected ConnectionPoolTable() {
	}

	private static final Logger logger = Logger.getLogger(ConnectionPoolTable.class.getName());

	/**
	 * One shared empty object stored under ids known to be missing. It is compared by identity, so
	 * it is never confused with real data whose fields happen to be empty or default.
	 */
	private static final ConnectionPoolData missingPlaceholder = new ConnectionPoolData();

	private static final Level debugLevel = Level.FINE;
	private static final Level traceLevel = Level.FINER;
	private static final Level missingLevel = Level.FINE;
	private static final Level warningLevel = Level.WARNING;

	/**
	 * Guards poolsById and singlePool. missingCount is updated outside it and is only volatile.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	private IntHashMap<ConnectionPoolData> poolsById = new IntHashMap<ConnectionPoolData>();
	/**
	 * Set only when a pool replaced itself as the sole removed id. While it is set, any id absent
	 * from the map resolves to it.
	 */
	private ConnectionPoolData singlePool;

	private static String toDebugString(ConnectionPoolData item) {
		return String.valueOf(item);
	}

	public void removeAndPut(int[] removedIds, ConnectionPoolData value) {
		int id = value.getId();
		this.lock.writeLock().lock();
		try {
			ConnectionPoolData old = null;
			int removeFailed = 0;

			// Example: a value with id 7 and removedIds {7} takes this branch. {7, 8}, {3} or an
			// empty array take the other branch.
			if (removedIds.length == 1 && id == removedIds[0]) {
				// a single pool replacing itself is kept as the single pool
				old = this.singlePool;
				this.singlePool = value;
				// Clears a placeholder left by an earlier failed lookup of this id. The value
				// itself is not put in the map; it is held only as singlePool.
				if (this.poolsById.get(id) == missingPlaceholder) {
					this.poolsById.remove(id);
				}
			} else {
				// multiple or added/replaced connection pool
				this.singlePool = null;
				if (removedIds.length > 0) {
					for (int i = 0; i < removedIds.length; i++) {
						// only positive ids are removed; failed removals are counted
						if (removedIds[i] > 0 && this.poolsById.remove(removedIds[i]) == null) {
							++removeFailed;
						}
					}
				}
				// old receives whatever was stored under the new id, which may be the missing
				// placeholder.
				old = this.poolsById.put(id, value);
			}

			if (logger.isLoggable(debugLevel)) {
				logger.log(debugLevel, "removeAndPut"
						+ ": added entry"
						+ ": table size=" + this.poolsById.size()
						+ ", data removedIds=" + Arrays.toString(removedIds)
						+ ", data id=" + id
						+ ", data=" + toDebugString(value)
						+ ", replaced=" + toDebugString(old)
						+ ", singlePool=" + toDebugString(this.singlePool)
						+ ", agent=" + this.poolsNotFoundListener.getInstanceName());
				// The removed-id checks run only when debug logging is enabled.
				checkRemovedIds(removedIds, removeFailed);
			}

		} finally {
			this.lock.writeLock().unlock();
		}
	}

	// logs warnings about failed, too many or duplicate removed ids
	private static void checkRemovedIds(int[] removedIds, int removeFailed) {

		if (removeFailed > 0) {
			logger.log(debugLevel, "removeAndPut: WARNING: remove failed for (one of) removedIds=" +
					Arrays.toString(removedIds) + ", failed=" + removeFailed);
		}
		// More than MAX_REMOVES (10) ids only draws a warning; every id was still processed above.
		if (removedIds.length > MAX_REMOVES)
			logger.log(debugLevel, "removeAndPut: WARNING: exceeded MAX_REMOVES: " +
					Arrays.toString(removedIds));

		// Pairwise scan that treats an id and its negation as the same, so {4, -4} is reported. It
		// returns after the first match, so at most one duplicate warning is logged.
		for (int i = 0; i < removedIds.length; ++i) {
			for (int j = i + 1; j < removedIds.length; ++j) {
				if (removedIds[i] == removedIds[j] || removedIds[i] == -removedIds[j]) {
					logger.log(debugLevel, "removeAndPut: WARNING: Duplicate removedIds: " +
							Arrays.toString(removedIds));
					return;
				}
			}
		}
	}

	/**
	 * At 200, the warning fires on the 200th, 400th and so on miss, counted across all ids.
	 */
	private static final int MISSING_LOG_INTERVAL = 200;
	/**
	 * Counts misses over the table's lifetime and is never reset.
	 */
	private volatile int missingCount;
	private static final int MAX_REMOVES = 10;

	public ConnectionPoolData getById(int id) {

		this.lock.readLock().lock();
		try {
			// A stored placeholder also counts as found here, so singlePool is not consulted for
			// an id that was already marked missing.
			ConnectionPoolData data = this.poolsById.get(id);
			if (data == null) {
				if (this.singlePool != null) {
					data = this.singlePool;
				}
			}

			if (logger.isLoggable(traceLevel)) {
				logger.log(traceLevel,
						"get"
								+ ": table size=" + this.poolsById.size()
								+ ", data id=" + id
								+ ", got=" + toDebugString(data)
								+ ", missing=" + (data == missingPlaceholder)
								+ ", singlePool=" + toDebugString(this.singlePool)
								+ ", agent=" + this.poolsNotFoundListener.getInstanceName());
			}

			// Returning null inside the read lock keeps a known-missing id from notifying the
			// listener again or counting as a new miss.
			if (data == missingPlaceholder) {
				// don't return missing placeholder
				return null;
			}
			if (data != null) {
				return data;
			}
		} finally {
			this.lock.readLock().unlock();
		}

		// Reached only when neither the map nor singlePool gave data. The read lock has been
		// released because a ReentrantReadWriteLock cannot upgrade a held read lock to the write
		// lock.
		if (logger.isLoggable(missingLevel)) {
			logger.log(missingLevel,
					"Missing ConnectionPoolData"
							+ ": table size=" + this.poolsById.size()
							+ ", data id=" + id
							+ ", singlePool=" + toDebugString(this.singlePool)
							+ ", agent=" + this.poolsNotFoundListener.getInstanceName());
		}

		// report missing pools only every MISSING_LOG_INTERVAL-th time (or when the counter wraps to 0)
		int n = ++this.missingCount;
		// Example: miss 199 gives 199 % 200 = 199 and logs no warning, while miss 200 gives 0 and
		// warns.
		boolean doOut = (n == 0) || ((n % MISSING_LOG_INTERVAL) == 0);
		if (doOut && logger.isLoggable(warningLevel)) {
			logger.log(warningLevel,
					"Encountered missing pools"
							+ ", missing pools so far: " + n
							+ ", table size=" + this.poolsById.size()
							+ ", agent=" + this.poolsNotFoundListener.getInstanceName());
		}
		int[] missingIds = { id };
		// The listener is called with no lock held, so it can call back into this table without
		// blocking on it.
		this.poolsNotFoundListener.notifyPoolsNotFound(0, missingIds);
		this.lock.writeLock().lock();
		try {
			// Rechecks under the write lock because another thread may have stored the id or set
			// singlePool after the read lock was dropped. The placeholder is stored only when
			// neither happened.
			if (this.poolsById.get(id) == null && this.singlePool == null) {
				this.poolsById.put(id, missingPlaceholder);
			}
		} finally {
			this.lock.writeLock().unlock();
		}

		return null;
	}

	private PoolsNotFoundListener poolsNotFoundListener = NO_OP_LISTENER;

	public void setPoolsNotFoundListener(PoolsNotFoundListener poolsNotFoundListener) {
		// A null argument is ignored and the current listener is kept, so the field is never null
		// and calls on it need no check.
		if (poolsNotFoundListener != null) {
			this.poolsNotFoundListener = poolsNotFoundListener;
		}
	}

	/**
	 * Default listener: it ignores notifications and supplies a fixed name for log lines.
	 */
	private static final PoolsNotFoundListener NO_OP_LISTENER = new PoolsNotFoundListener() {
		@Override
		public void notifyPoolsNotFound(int id, int[] removedIds) {
		}

		@Override
		public String getInstanceName() {
			return "<noagent>";
		}
	};
}
