package com.dynatrace.diagnostics.core.cache;

import java.util.Comparator;

import javax.annotation.Nullable;

/**
 * An operation can be a {@link OperationType#UPDATE} or {@link OperationType#REMOVE}. Each operation is identified with an unique continuous {@link #getChangeSeq()} number, so
 * that all changes can be sorted.
 * <p>
 * This interface can be used (inversion of control) if a {@link Cache} provides changes since some completely specified state.
 */
public interface CacheOperation<KEY, VAL> {

	/**
	 * Compares by change sequence only. Sorted sets built with it treat two operations with equal
	 * sequences as duplicates and keep only one.
	 */
	public static Comparator<CacheOperation<?, ?>> CHANGE_SEQ_COMPARATOR = new Comparator<CacheOperation<?, ?>>() {

		@Override
		public int compare(CacheOperation<?, ?> o1, CacheOperation<?, ?> o2) {
			return Long.compare(o1.getChangeSeq(), o2.getChangeSeq());
		}

	};

	/**
	 * INVALIDATE_CACHE carries neither key nor value. Sorted reads keep it whatever the key filter
	 * says.
	 */
	enum OperationType {
		UPDATE, REMOVE, INVALIDATE_CACHE
	}

	/**
	 * The change sequence identifies the change events. Often the modification time stamp of the source cache is used, but here it should be strictly monotonic.
	 * 
	 * @return an int64 which identifies the change number of this change operation.
	 */
	long getChangeSeq();

	/**
	 * Provided that the {@link OperationType} is {@link OperationType#UPDATE} this always returns the current value starting from the previous operation.
	 * 
	 * @return in case of {@link OperationType#REMOVE} the can be null, otherwise the value is nonnull.
	 */
	@Nullable
	VAL getValue();

	/**
	 * Defines which type of operation is modeled.
	 */
	OperationType getOperationType();

	/**
	 * All entries can be addressed with a single key.
	 * 
	 * @return the entry's key
	 */
	@Nullable
	KEY getKey();
}
