package com.dynatrace.diagnostics.util.modern.caching;

import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.Map;
import java.util.Set;

/**
 * Cache that drops its least recently used entries.
 */
public interface LRUCache<K, V> {

	V get(K key);

	void put(K key, V value);

	void clear();

	/**
	 * @return the time of the last access to the key, without counting this call as an access
	 */
	long peekLastAccessTime(K key);

	Set<Map.Entry<K, V>> entrySet();

	void setTimestampProvider(TimestampProvider timestampProvider);

	void addListener(CacheListener<K, V> listener);
}
