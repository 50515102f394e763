package com.dynatrace.diagnostics.util.modern.caching;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * LRU cache implementation.
 *
 * @param <K>
 * @param <V>
 */
public class SingleMapLRUCache<K, V> extends AbstractLRUCache<K, V> {

	public static final int DEFAULT_NR_OF_CACHE_ENTRIES = 64;

	/**
	 * Constructor.
	 */
	public SingleMapLRUCache()
	{
		// The field initializer has already run here, so the initial capacity is
		// DEFAULT_NR_OF_CACHE_ENTRIES (64). This is a starting size for the HashMap, not the
		// limit; put() enforces the limit.
		cache = new HashMap<LRUCacheKey<K>, V>(
			maxNrOfCacheEntries
		);
	}

	/**
	 * Constructor with a custom maximum number of entries.
	 *
	 * @param maxNrOfCacheEntries
	 */
	public SingleMapLRUCache(int maxNrOfCacheEntries)
	{
		// Assigned before the map is built so the map's initial capacity matches the limit.
		this.maxNrOfCacheEntries = maxNrOfCacheEntries;

		cache = new HashMap<LRUCacheKey<K>, V>(
			maxNrOfCacheEntries
		);
	}

	/**
	 * Try to get a value from the cache by key.
	 *
	 * @param key
	 * @return
	 */
	public V get(K key)
	{
		// Read before taking the lock, so time is taken even on a miss.
		final long now = getTimestampProvider().getCurrentTimestamp();

		synchronized (cache) {

			LRUCacheKey<K> ck = null;

			// Stored keys carry an access time, so lookup scans every entry. This is O(n) per
			// get(). A key that is not present, including null, leaves ck null and returns null.
			for (LRUCacheKey<K> cacheKey : cache.keySet()) {
				if (cacheKey.getKey().equals(key)) {

					// Changing the access time of a key while it sits in the HashMap is allowed
					// because equals() and hashCode() ignore the time.
					ck = cacheKey;

					/**
					 * We "use" this entry so we must update the time of last
					 * use.
					 */
					ck.setMostRecentAccessTime(now);

					break;
				}
			}

			V value = null;

			/**
			 * If the key is in our cache...
			 */
			if (ck != null) {
				// A null result means either the key is absent or a null value was stored.
				value = cache.get(ck);
			}

			return value;
		}
	}

	/**
	 * Put a new value to the cache.
	 *
	 * @param key
	 * @param value
	 * @throws IllegalArgumentException
	 */
	public void put(K key, V value)
	{
		failOnKeyNullness(key);

		synchronized (cache) {

			/**
			 * Put the new cache entry.
			 */
			cache.remove(new LRUCacheKey<K>(key, 0));
			cache.put(
				new LRUCacheKey<K>(
					key,
					getTimestampProvider().getCurrentTimestamp()
				),
				value
			);

			/**
			 * Check if the cache has become to big.
			 */
			if (cache.size() > maxNrOfCacheEntries) {

				/**
				 * Remember which entry was accessed longest ago.
				 */
				LRUCacheKey<K> leastRecentlyUsed = null;

				// Eviction scans the whole map, O(n). Only one entry is removed, because each
				// put() can exceed the limit by at most one.
				for (LRUCacheKey<K> cacheKey : cache.keySet()) {

					// The strict '<' means the first of equally old entries wins, and HashMap
					// iteration order is unspecified.
					if (leastRecentlyUsed == null ||
						(
							cacheKey.getMostRecentAccessTime() <
								leastRecentlyUsed.getMostRecentAccessTime()
						)
					) {
						leastRecentlyUsed = cacheKey;
					}
				}

				/**
				 * We have to drop the cache...
				 */
				if (leastRecentlyUsed != null) {
					// Notified before removal so the value can still be read. Listeners run while
					// the cache lock is held.
					notifyDropped(leastRecentlyUsed.getKey(),cache.get(leastRecentlyUsed));

					/**
					 * Remove the one which was accessed longest ago.
					 */
					cache.remove(leastRecentlyUsed);
				}
			}
		}
	}

	/**
	 * Clear the cache.
	 */
	public void clear()
	{
		synchronized (cache) {

			//drop all entries
			for(Map.Entry<LRUCacheKey<K>,V> entry:cache.entrySet()) {
				// Every entry is reported before the map is emptied. Listeners run under the cache
				// lock.
				notifyDropped(entry.getKey().getKey(),entry.getValue());
			}

			cache.clear();
		}
	}

	@Override
	public long peekLastAccessTime(K key) {

		synchronized (cache)
		{
			for(LRUCacheKey<K> cacheKey:cache.keySet()) {

				if(cacheKey.getKey().equals(key))
					return cacheKey.mostRecentAccessTime;
			}

			// -1 means the key is not cached.
			return -1;
		}

	}

	/**
	 * Cache entry key. Every cache entry has a key and a time of last access
	 * (usually a time of last put()).
	 *
	 * @param <K>
	 */
	private static class LRUCacheKey<K>
	{

		/**
		 * Actual key.
		 */
		private final K key;

		/**
		 * Time of last access.
		 */
		private long mostRecentAccessTime;

		/**
		 * Constructor.
		 *
		 * @param key
		 * @param creationTimestamp
		 */
		private LRUCacheKey(K key, long creationTimestamp)
		{
			this.key = key;
			this.mostRecentAccessTime = creationTimestamp;
		}

		/**
		 * Get the actual key.
		 * @return
		 */
		public K getKey()
		{
			return key;
		}

		/**
		 * Get most recent access time.
		 *
		 * @return
		 */
		public long getMostRecentAccessTime()
		{
			return mostRecentAccessTime;
		}

		/**
		 * Set new access time.
		 *
		 * @param entryTime
		 */
		public void setMostRecentAccessTime(long entryTime)
		{
			this.mostRecentAccessTime = entryTime;
		}

		/**
		 * Equality is determined based ONLY on the key (NOT the access time).
		 *
		 * @param o
		 * @return
		 */
		public boolean equals(Object o)
		{
			// Equality and hash use only the key. This lets the access time change in place
			// without losing the entry in the HashMap.
			if (this == o) {
				return true;
			}

			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			LRUCacheKey<?> that = (LRUCacheKey<?>) o;

			// Keys must not be null; put() rejects null keys up front.
			if (!key.equals(that.key)) {
				return false;
			}

			return true;
		}

		/**
		 * Hash is calculated based ONLY on the key (NOT the access time).
		 *
		 * @return
		 */
		public int hashCode()
		{
			return key.hashCode();
		}
	}

	@Override
	public Set<Map.Entry<K,V>> entrySet()
	{
		synchronized (cache)
		{
			// The result is a detached copy. Changing the returned set does not touch the cache.
			HashMap<K,V> out=new HashMap<K, V>();

			for(Map.Entry<LRUCacheKey<K>,V> entry:cache.entrySet()) {

				out.put(entry.getKey().getKey(), entry.getValue());
			}

			return out.entrySet();
		}
	}


	/**
	 * Cached data.
	 */
	private final Map<LRUCacheKey<K>, V> cache;

	/**
	 * Max nr of cache entries.
	 */
	private int maxNrOfCacheEntries = DEFAULT_NR_OF_CACHE_ENTRIES;
}
