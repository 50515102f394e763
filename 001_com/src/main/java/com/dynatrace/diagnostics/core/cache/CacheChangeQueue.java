package com.dynatrace.diagnostics.core.cache;

/**
 * A queue which contains {@link CacheOperation}s.
 * 
 * @apiviz.stereotype utility
 * @unapiviz.owned
 */
public interface CacheChangeQueue<KEY, VAL> {

	/**
	 * Adds a new change operation which shall be a part of the cache. The change will not be added and omitted, if the filter does not match.
	 * 
	 * @param operation the new change operation.
	 * @return returns true, if the operation was accepted by the {@link CacheFilter}.
	 */
	boolean add(CacheOperation<KEY, VAL> operation);

	/**
	 * Sorts the internal queue and returns the sorted set.
	 * <p>
	 * This also acknowledges the change operation and make sure, that the queue will not increase infinitely, if is no one who cleans the queue afterwards.
	 * <p>
	 * The sorted collection of the operations which all match the filter. If there is no matching one, then the collection will not contain any operations.
	 * 
	 * @param filter
	 *            checks if the cache operation is accepted. If the cache operation is not accepted, then it will not be part of the returned set.
	 * @return a snapshot of the sorted pending and acknowledged operations.
	 */
	EvictingCacheChangeQueue.EvaluatedCacheOperations<KEY, VAL> getSortedCacheOperations(CacheFilter<? super KEY> filter);

	/**
	 * Removes the change operations below (or equal) the highest sequence number. This is normally called after a successful apply to the remote data cache.
	 * 
	 * @param highestSequenceNumber the highest sequence number from the prior request which will be removed.
	 */
	void flush(long highestSequenceNumber);

	/**
	 * The highest evaluated sequence number, which was last included.
	 * 
	 * @return the highest sequence number if and only if it is already acknowledge. 0 will be returned if no operation was seen yet.
	 */
	long getHighestEvaluatedSeqNumber();

	/**
	 * Clears the complete queue. All {@link CacheOperation}s will be discarded.
	 */
	void clear();

}
