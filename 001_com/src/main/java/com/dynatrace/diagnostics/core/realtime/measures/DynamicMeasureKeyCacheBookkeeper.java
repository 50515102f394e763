/*
 * Records changes to a cache of measure identifiers and their priorities as sequence-numbered
 * operations in a change queue, and answers refresh requests from that queue. put, remove and
 * invalidateCache each take a fresh number from the provider and enqueue an add, remove or
 * invalidate operation. getResponse first compares the requester's last acknowledged change with
 * the queue's highest evaluated number. On a mismatch it discards the queue and enqueues an
 * invalidate; otherwise it flushes up to the acknowledged change. It then returns the queued
 * operations that pass a filter built from the request's refresh kind.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.cache.CacheChangeQueue;
import com.dynatrace.diagnostics.core.cache.CacheChangesBookkeeper;
import com.dynatrace.diagnostics.core.cache.CacheFilter;
import com.dynatrace.diagnostics.core.cache.CacheFilters;
import com.dynatrace.diagnostics.core.cache.CacheOperation;
import com.dynatrace.diagnostics.core.cache.CacheOperations;
import com.dynatrace.diagnostics.core.cache.EvictingCacheChangeQueue;
import com.dynatrace.diagnostics.core.cache.RefreshCacheRequest;
import com.dynatrace.diagnostics.core.cache.RefreshCacheResponse;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Objects;
import java.util.logging.Logger;

public class DynamicMeasureKeyCacheBookkeeper implements CacheChangesBookkeeper<UniqueMeasureIdentifierInterface, Integer> {

	private static final Logger LOG = Logger.getLogger(DynamicMeasureKeyCacheBookkeeper.class.getName());

	private final SequenceNumberProvider sequenceNumberProvider;
	private final CacheChangeQueue<UniqueMeasureIdentifierInterface, Integer> changeQueue;

	/**
	 * Both collaborators are required; null fails here with a NullPointerException naming the
	 * argument, not later on first use.
	 */
	public DynamicMeasureKeyCacheBookkeeper(SequenceNumberProvider seqNumProvider, CacheChangeQueue<UniqueMeasureIdentifierInterface, Integer> queue) {
		this.sequenceNumberProvider = Objects.requireNonNull(seqNumProvider, "seqNumProvider");
		this.changeQueue = Objects.requireNonNull(queue, "queue");
	}

	@Override
	public RefreshCacheResponse<UniqueMeasureIdentifierInterface, Integer> getResponse(final RefreshCacheRequest<UniqueMeasureIdentifierInterface> request) {
		// Long.MAX_VALUE skips this check and goes to flush as is. Any other value must equal the
		// backend's highest evaluated number: backend 42 with requester 42 flushes, while backend
		// 42 with requester 40 is treated as out of sync.
		if (request.getLastAcknowledgedChange() != Long.MAX_VALUE
				&& request.getLastAcknowledgedChange() != changeQueue.getHighestEvaluatedSeqNumber()) {

			LOG.info(String.format("the frontend dynamic measure key cache is out of sync - backend last evaluated change: %s, frontend last evaluated change: %s",
				changeQueue.getHighestEvaluatedSeqNumber(), request.getLastAcknowledgedChange()));

			// The order matters: clearing first and then enqueueing the invalidate leaves the
			// invalidate as the queue's content, whereas the reverse order would clear the
			// invalidate away too.
			changeQueue.clear();
			invalidateCache();

		} else {
			changeQueue.flush(request.getLastAcknowledgedChange());
		}

		// The filter limits only which operations are returned; the queue has already been flushed
		// or reset above.
		final CacheFilter<? super UniqueMeasureIdentifierInterface> filter = createCacheFilter(request);
		final EvictingCacheChangeQueue.EvaluatedCacheOperations<UniqueMeasureIdentifierInterface, Integer> sortedCacheOperations =
				changeQueue.getSortedCacheOperations(filter);

		return new RefreshCacheResponse<>(sortedCacheOperations.getHighestEvaluatedSeqNumber(),
				sortedCacheOperations.getCacheOperations());
	}

	/**
	 * Compares exact classes, so a subclass of either refresh operation falls through to the
	 * IllegalArgumentException.
	 */
	private CacheFilter<? super UniqueMeasureIdentifierInterface> createCacheFilter(RefreshCacheRequest<UniqueMeasureIdentifierInterface> request) {
		if (request.getRefreshOperation().getClass() == RefreshCacheRequest.UpdateAllKeys.class) {
			return CacheFilters.noFilter();
		}
		if (request.getRefreshOperation().getClass() == RefreshCacheRequest.UpdateSelectedKeys.class) {
			return CacheFilters.selection(((RefreshCacheRequest.UpdateSelectedKeys<UniqueMeasureIdentifierInterface>) request.getRefreshOperation()).getKeysToRefresh());
		}
		throw new IllegalArgumentException("refresh operation " + request.getRefreshOperation().getClass() + " is not supported");
	}

	/**
	 * Returns whatever the queue's add reports, while remove and invalidateCache discard that
	 * result.
	 */
	@Override
	public boolean put(UniqueMeasureIdentifierInterface uniqueMeasureIdentifier, Integer measurePriority) {
		CacheOperation<UniqueMeasureIdentifierInterface, Integer> operation =
				CacheOperations.add(sequenceNumberProvider.nextUniqueSequenceNumber(), uniqueMeasureIdentifier, measurePriority);
		return changeQueue.add(operation);
	}

	@Override
	public void remove(UniqueMeasureIdentifierInterface uniqueMeasureIdentifier) {
		CacheOperation<UniqueMeasureIdentifierInterface, Integer> operation =
				CacheOperations.remove(sequenceNumberProvider.nextUniqueSequenceNumber(), uniqueMeasureIdentifier);
		changeQueue.add(operation);
	}

	/**
	 * The invalidate operation gets its own sequence number like any other change, so it is
	 * ordered among the adds and removes around it.
	 */
	@Override
	public void invalidateCache() {
		CacheOperation<UniqueMeasureIdentifierInterface, Integer> operation =
				CacheOperations.invalidate(sequenceNumberProvider.nextUniqueSequenceNumber());
		changeQueue.add(operation);
	}
}
