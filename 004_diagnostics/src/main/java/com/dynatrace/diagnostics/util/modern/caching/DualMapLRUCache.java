package com.dynatrace.diagnostics.util.modern.caching;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Simple lru cache that uses a map and a second map storing access times.
 */
public class DualMapLRUCache<K, V> extends AbstractLRUCache<K, V> {

	public static final int DEFAULT_NR_OF_CACHE_ENTRIES = 64;
	private final int maxNrOfCacheEntries;
	private final Map<K, V> cache;

	/**
	 * Holds the same key set as cache, with the last access time of each key.
	 */
	private final Map<K, Long> accessTimes;
	private final Object mutex = new Object();

	/**
	 * Marker for "no time yet". peekLastAccessTime returns it for unknown keys.
	 */
	private static final int ACCESS_TIME_UNSET = -1;

	public DualMapLRUCache() {
		this(DEFAULT_NR_OF_CACHE_ENTRIES);
	}

	public DualMapLRUCache(int maxNrOfCacheEntries) {
		this.maxNrOfCacheEntries = maxNrOfCacheEntries;
		// maxNrOfCacheEntries is used only as the initial capacity of both maps.
		this.cache = new HashMap<K, V>(maxNrOfCacheEntries);
		this.accessTimes = new HashMap<K, Long>(maxNrOfCacheEntries);
	}

	@Override
	public V get(K key) {

		long now = getTimestampProvider().getCurrentTimestamp();

		synchronized (mutex) {
			V value = cache.get(key);
			// A null value looks like a miss, so its access time is not refreshed.
			if (value != null) {
				accessTimes.put(key, now);
			}
			return value;
		}
	}

	@Override
	public void put(K key, V value) {
		failOnKeyNullness(key);
		long now = getTimestampProvider().getCurrentTimestamp();
		synchronized (mutex) {
			cache.put(key, value);
			accessTimes.put(key, now);

			// At most one entry is evicted per put, found by a linear scan of all access times.
			if (cache.size() > maxNrOfCacheEntries) {
				//need to drop an entry because LRU cache is full.
				K oldest = null;
				long oldestAccessTime = ACCESS_TIME_UNSET;
				for (Map.Entry<K, Long> entry : accessTimes.entrySet()) {
					long entryAccessTime = entry.getValue();
					// The first entry seeds the minimum. On ties, the first one in iteration order
					// wins.
					if (oldestAccessTime == ACCESS_TIME_UNSET || entryAccessTime < oldestAccessTime) {
						oldest = entry.getKey();
						oldestAccessTime = entryAccessTime;
					}
				}
				if (oldest != null) {
					// Listeners see the entry before it is removed, while the mutex is held.
					notifyDropped(oldest, cache.get(oldest));
					cache.remove(oldest);
					accessTimes.remove(oldest);
				}
			}
		}
	}


	@Override
	public void clear() {
		synchronized (mutex) {
			// Every entry is reported as dropped before the maps are emptied.
			for (Map.Entry<K, V> entry : cache.entrySet()) {
				notifyDropped(entry.getKey(), entry.getValue());
			}
			cache.clear();
			accessTimes.clear();
		}
	}

	@Override
	public long peekLastAccessTime(K key) {
		synchronized (mutex) {
			Long mostRecentAccessTime = accessTimes.get(key);
			return (mostRecentAccessTime == null) ? ACCESS_TIME_UNSET : mostRecentAccessTime;
		}
	}

	/**
	 * Remove entry from the cache
	 *
	 * @param key key which should be removed
	 * @return removed value if the key existed in cache, null otherwise
	 */
	public V remove(K key) {
		synchronized (mutex) {
			if (cache.containsKey(key)) {
				notifyDropped(key, cache.get(key));
			}
			accessTimes.remove(key);
			return cache.remove(key);
		}
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		synchronized (mutex) {
			// Returns a snapshot, so later cache changes are not reflected.
			return new HashMap<K, V>(cache).entrySet();
		}
	}

	/**
	 * @return a snapshot copy of the keys in this cache
	 */
	public Set<K> keySet() {
		synchronized (mutex) {
			return new HashMap<K, V>(cache).keySet();
		}
	}
}
