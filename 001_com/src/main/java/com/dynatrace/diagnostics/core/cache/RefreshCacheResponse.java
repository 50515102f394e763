package com.dynatrace.diagnostics.core.cache;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Objects;
import java.util.SortedSet;

/**
 * An {@link RefreshCacheResponse} object which is generated from a {@link RefreshCacheRequest}. The {@link #getHighestSequenceNumber()} is used to define the latest successfully sequence;
 * that means that the next {@link RefreshCacheRequest} should use this number to get the changes since this object was issued.
 * 
 * @apiviz.has com.dynatrace.diagnostics.core.cache.CacheOperation - - - the operations to be executed in order to create a complete view.
 * @apiviz.has com.dynatrace.diagnostics.core.cache.RefreshCacheRequest oneway - - the request object which initiates this response.
 * @apiviz.has com.dynatrace.diagnostics.core.cache.CacheHandle - - - the applied source cache corresponds to the request and response.
 */
public class RefreshCacheResponse<KEY, VAL> {
	/**
	 * The next request should send this number as its last acknowledged change.
	 */
	private final long highestSequenceNumber;
	private final SortedSet<CacheOperation<KEY, VAL>> operations;

	public RefreshCacheResponse(long highestSequenceNumber, SortedSet<CacheOperation<KEY, VAL>> operations) {
		// Checked only when assertions are enabled. Example: operations 4 and 7 pass with a
		// highest of 7 or 10 but fail with 6. A null set fails at isEmpty, before requireNonNull.
		assert (operations.isEmpty() || operations.last().getChangeSeq() <= highestSequenceNumber);
		this.highestSequenceNumber = highestSequenceNumber;
		this.operations = Objects.requireNonNull(operations);
	}

	public long getHighestSequenceNumber() {
		return highestSequenceNumber;
	}

	public SortedSet<CacheOperation<KEY, VAL>> getOperations() {
		return operations;
	}

	/**
	 * An empty immutable set. The given sequence still passes through so the client can continue
	 * from it.
	 */
	public static <KEY, VAL> RefreshCacheResponse<KEY, VAL> noChanges(long highestSequenceNumber) {
		return new RefreshCacheResponse<KEY, VAL>(highestSequenceNumber, ImmutableSortedSet.<CacheOperation<KEY, VAL>> of());
	}

}
