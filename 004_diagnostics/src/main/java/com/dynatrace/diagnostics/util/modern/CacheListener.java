package com.dynatrace.diagnostics.util.modern;

/**
 * Told about each entry a {@link Cache} evicts.
 */
public interface CacheListener<K, V> {

	void onElementRemove(K key, V value);
}
