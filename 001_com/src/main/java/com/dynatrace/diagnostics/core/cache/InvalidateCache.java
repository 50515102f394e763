package com.dynatrace.diagnostics.core.cache;

/**
 * Invalidates all entries in the cache before replaying this operation.
 */
public class InvalidateCache<KEY, VAL> implements CacheOperation<KEY, VAL> {
	private final long changeSeq;

	/**
	 * No range check on the sequence here, so 0 or negative values are accepted.
	 */
	public InvalidateCache(long changeSeq) {
		this.changeSeq = changeSeq;
	}

	/** {@inheritDoc} */
	@Override
	public long getChangeSeq() {
		return changeSeq;
	}

	/** {@inheritDoc} */
	@Override
	public VAL getValue() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public OperationType getOperationType() {
		return OperationType.INVALIDATE_CACHE;
	}

	/** {@inheritDoc} */
	@Override
	public KEY getKey() {
		// Filters applied at add time receive this null key.
		return null;
	}

}
