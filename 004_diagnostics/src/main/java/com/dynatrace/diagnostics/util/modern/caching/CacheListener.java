package com.dynatrace.diagnostics.util.modern.caching;

/**
 * Told about each entry an {@link LRUCache} drops.
 */
public interface CacheListener<K, V> {

	void entryDropped(K key, V value);
}
