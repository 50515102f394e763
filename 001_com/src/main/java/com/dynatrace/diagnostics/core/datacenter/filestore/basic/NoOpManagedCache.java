package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

/**
 * A cache that keeps nothing, for pool files whose entries are read once.
 */
public final class NoOpManagedCache<K, V> implements ManagedCache<K, V> {

	@SuppressWarnings("rawtypes")
	private static final NoOpManagedCache INSTANCE = new NoOpManagedCache();

	private NoOpManagedCache() {
	}

	@SuppressWarnings("unchecked")
	public static <K, V> NoOpManagedCache<K, V> create() {
		return INSTANCE;
	}

	@Override
	public V get(K key) {
		return null;
	}

	@Override
	public void put(K key, V value) {
	}

	@Override
	public void clear() {
	}
}
