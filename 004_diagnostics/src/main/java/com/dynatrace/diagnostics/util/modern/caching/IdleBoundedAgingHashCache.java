/*
 * Stores nothing: putOrReject hands every value back as rejected, putOrReplace and get return
 * null, and size is always 0.
 */
package com.dynatrace.diagnostics.util.modern.caching;

public class IdleBoundedAgingHashCache<T> implements BoundedAgingHashCache<T> {

	@Override
	public T putOrReject(T entry) {
		return entry;
	}

	@Override
	public T putOrReplace(T entry) {
		return null;
	}

	@Override
	public T get(T equalEntry) {
		return null;
	}

	@Override
	public void clear() {
	}

	@Override
	public void deleteOldest(long timestampLimit) {
	}

	@Override
	public int size() {
		return 0;
	}
}
