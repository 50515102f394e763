package com.dynatrace.diagnostics.core.cache;

import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSortedSet;

import java.util.Iterator;
import java.util.Objects;
import java.util.SortedSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Two stages. add puts operations into a bounded FIFO and evicts the oldest when it is full.
 * getSortedCacheOperations moves them into a set sorted by sequence. They stay there until flush
 * or clear.
 */
public class EvictingCacheChangeQueue<KEY, VAL> implements CacheChangeQueue<KEY, VAL> {

	/**
	 * Snapshot of a sorted read: the matching operations plus the highest sequence iterated.
	 */
	public static class EvaluatedCacheOperations<KEY, VAL> {
		private final long highestSeq;
		private final SortedSet<CacheOperation<KEY, VAL>> operations;

		public EvaluatedCacheOperations(final long highestSeq, final SortedSet<CacheOperation<KEY, VAL>> operations) {
			Preconditions.checkArgument(highestSeq >= 0);
			this.highestSeq = highestSeq;
			this.operations = Objects.requireNonNull(operations);
		}

		public long getHighestEvaluatedSeqNumber() {
			return highestSeq;
		}

		/**
		 * @return is a sorted set of {@link CacheOperation}s, which can be replayed in order to get a complete view of the change sequences.
		 */
		public SortedSet<CacheOperation<KEY, VAL>> getCacheOperations() {
			return operations;
		}
	}

	private static final int INITIAL_VALUE = 0;
	private static final ThrottlingLogger logger = ThrottlingLogger.useLoggerOfThisClass()
			.throttleInterval(15, TimeUnit.MINUTES).throttleUpToLevel(Level.WARNING).consideredMessages(10).create();
	private final AtomicLong removedCount = new AtomicLong(INITIAL_VALUE);
	private final BlockingQueue<CacheOperation<KEY, VAL>> pendingOperations;
	private final ConcurrentSkipListSet<CacheOperation<KEY, VAL>> acknowledgedOperations;
	private final int maxSize;
	private final CacheFilter<? super KEY> filter;
	/**
	 * Written only under the lock in getSortedCacheOperations. clear does not reset it.
	 */
	private volatile long highestEvaluatedSeq = 0L;

	/*
	 * Multiple threads may add operations concurrently without locking. getSortedCacheOperations and clear are
	 * guarded by this lock so that they do not run concurrently with each other.
	 */
	private final Lock lock = new ReentrantLock();

	/**
	 * Constructor for the queue.
	 * 
	 * @param maxSize the maximum size of the queue. This will not block if this queue is full.
	 * @param cacheFilter used to filter the results of {@link #getSortedCacheOperations(CacheFilter)}.
	 */
	public EvictingCacheChangeQueue(final int maxSize, final CacheFilter<? super KEY> cacheFilter) {
		Preconditions.checkArgument(maxSize > 0, "the maximum size must be greater than 0, but it was %s", maxSize);
		this.maxSize = maxSize;
		this.filter = Objects.requireNonNull(cacheFilter, "filter");
		// Only the pending queue is bounded by maxSize. The acknowledged set grows until flush, so
		// it can exceed maxSize.
		this.pendingOperations = new ArrayBlockingQueue<CacheOperation<KEY, VAL>>(maxSize);
		this.acknowledgedOperations = new ConcurrentSkipListSet<CacheOperation<KEY, VAL>>(CacheOperation.CHANGE_SEQ_COMPARATOR);
	}

	/**
	 * Adds a new sequence to update.
	 * 
	 * @param operation the operation to be effectuated.
	 * @return returns true, if the operation was accepted by the {@link CacheFilter}.
	 */
	@Override
	public boolean add(final CacheOperation<KEY, VAL> operation) {
		// The constructor filter decides at add time. A second filter, passed to
		// getSortedCacheOperations, applies at read time.
		if (operation.getOperationType() != CacheOperation.OperationType.INVALIDATE_CACHE && !filter.isRelevant(operation.getKey())) {
			return false;
		}
		// add never blocks. When offer fails, the oldest entry is dropped and the offer retried.
		// Another thread may take the freed slot, so this loops until the offer succeeds.
		do {
			if (pendingOperations.offer(operation)) {
				break;
			}

			CacheOperation<KEY, VAL> evicted = pendingOperations.poll();
			// poll can return null if a concurrent drain emptied the queue in the meantime.
			if (evicted != null) {
				removedCount.incrementAndGet();
				logger.logFormat(Level.WARNING, "Queue for cache operations is full - removed element '%s' (in total: %s operations)", evicted, removedCount.get());
			}
		} while (true);

		return true;
	}

	@Override
	public EvaluatedCacheOperations<KEY, VAL> getSortedCacheOperations(final CacheFilter<? super KEY> cacheFilter) {
		lock.lock();
		try {
			// copies taken sequence ids up to now into a sortedset and removes those ids from the queue.
			pendingOperations.drainTo(acknowledgedOperations);
			if (acknowledgedOperations.size() > maxSize) {
				logger.logFormat(Level.WARNING, "The acknowledge cache (%s) is bigger than the max cache size (%s)", acknowledgedOperations.size(), maxSize);
			}
			ImmutableSortedSet.Builder<CacheOperation<KEY, VAL>> builder = new ImmutableSortedSet.Builder<CacheOperation<KEY, VAL>>(CacheOperation.CHANGE_SEQ_COMPARATOR);
			for (CacheOperation<KEY, VAL> operation : acknowledgedOperations) {
				// Invalidations are kept regardless of the filter, so the receiver clears its
				// cache before replaying later updates.
				if (operation.getOperationType() == CacheOperation.OperationType.INVALIDATE_CACHE || cacheFilter.isRelevant(operation.getKey())) {
					builder.add(operation);
				}
				// Set for every operation, including those filtered out. The iteration is
				// ascending, so it ends at the largest. Example: sequences 3, 5 and 9 with only 5
				// matching report 9.
				highestEvaluatedSeq = operation.getChangeSeq();
			}
			return new EvaluatedCacheOperations<KEY, VAL>(highestEvaluatedSeq, builder.build());
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Deletes all acknowledged operations whose sequence number is less than or equal to the given one.
	 */
	@Override
	public void flush(long highestSequenceNumber) {
		// Runs without the lock. The skip-list iterator tolerates concurrent changes. Operations
		// still pending are not touched.
		Iterator<CacheOperation<KEY, VAL>> iterator = acknowledgedOperations.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getChangeSeq() <= highestSequenceNumber) {
				iterator.remove();
			}
		}
	}

	@Override
	public long getHighestEvaluatedSeqNumber() {
		return highestEvaluatedSeq;
	}

	@Override
	public void clear() {
		lock.lock();
		try {
			// removedCount and highestEvaluatedSeq keep their values.
			acknowledgedOperations.clear();
			pendingOperations.clear();
		} finally {
			lock.unlock();
		}

	}

}
