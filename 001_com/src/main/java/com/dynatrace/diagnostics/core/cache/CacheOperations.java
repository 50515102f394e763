/*
 * Static factories for cache operations: add and remove wrap a key in BaseCacheOperation,
 * invalidate builds a keyless InvalidateCache, and one shared no-op bookkeeper is returned.
 */
package com.dynatrace.diagnostics.core.cache;

public final class CacheOperations {

	public static <KEY, VAL> CacheOperation<KEY, VAL> remove(long sequenceId, KEY key) {
		// The value is null, as documented for REMOVE, but the key must still be non-null.
		return new BaseCacheOperation<>(sequenceId, CacheOperation.OperationType.REMOVE, key, null);
	}

	public static <KEY, VAL> CacheOperation<KEY, VAL> invalidate(long sequenceId) {
		return new InvalidateCache<>(sequenceId);
	}

	public static <KEY, VAL> CacheOperation<KEY, VAL> add(long sequenceId, KEY key, VAL value) {
		return new BaseCacheOperation<>(sequenceId, CacheOperation.OperationType.UPDATE, key, value);
	}

	private CacheOperations() {
		// Throwing here makes even reflective instantiation fail.
		throw new UnsupportedOperationException();
	}

	@SuppressWarnings("unchecked")
	public static <KEY, VAL> CacheChangesBookkeeper<KEY, VAL> noopCacheChangesBookkeeper() {
		// One raw instance serves every KEY and VAL, hence the suppressed unchecked conversion.
		return noopBookkeeper;
	}

	private static CacheChangesBookkeeper noopBookkeeper = new NoopCacheChangesBookkeeper();

	private static final class NoopCacheChangesBookkeeper<KEY, VAL> implements CacheChangesBookkeeper<KEY, VAL> {

		@Override
		public RefreshCacheResponse<KEY, VAL> getResponse(RefreshCacheRequest<KEY> requestBuilder) {
			// Asking for a response throws rather than returning an empty one.
			throw new UnsupportedOperationException("the noop CacheChangesBookkeeper is used");
		}

		@Override
		public boolean put(KEY key, VAL value) {
			// Reports that nothing was stored.
			return false;
		}

		@Override
		public void remove(KEY key) {
			return;
		}

		@Override
		public void invalidateCache() {
			return;
		}

	}
}
