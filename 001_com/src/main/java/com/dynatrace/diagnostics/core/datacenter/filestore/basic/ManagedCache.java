package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

/**
 * The entries a pool file reader keeps after reading them, by logical offset.
 */
public interface ManagedCache<K, V> {

	V get(K key);

	void put(K key, V value);

	/** Forgets every entry. */
	void clear();
}
