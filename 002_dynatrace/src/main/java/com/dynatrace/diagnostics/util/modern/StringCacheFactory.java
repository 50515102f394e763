package com.dynatrace.diagnostics.util.modern;

/**
 * Factory for creating string caches and if needed getting global string caches.
 *
 */
public class StringCacheFactory {
	/**
	 * Global StringCache that is thread-safe and weak.
	 * May be slower for certain usages (or operations).
	 */
	public static final StringCache GLOBAL_CACHE;
	static {
		// Created once at class initialisation, with an estimated size of 1000.
		GLOBAL_CACHE = createSynchronizedStringCache();
	}
    /**
     * Will create and return a wrapped string cache of an estimated size.
     * The underlying string cache will be wrapped by a synchronized cache implementation.
     *
     * @param estimatedSize estimated size of cache.
     */
    public static StringCache createSynchronizedStringCache(int estimatedSize) {
        return new ConcurrentWeakCache(estimatedSize);
    }

    /**
     * Will create and return a wrapped string cache.
     * The underlying string cache will be wrapped by a synchronized cache implementation.
     *
     */
    public static StringCache createSynchronizedStringCache() {
        return createSynchronizedStringCache(1000);
    }

    /**
     * Will create and return a non synchronized string cache.
     *
     */
    public static StringCache createStringCache() {
        // Not synchronized: use from a single thread or with external locking.
        return new WeakHashMapStringCache(1000);
    }

	/**
	 * Uses {@link String#intern()} to cache strings. Advantages:
	 * Uses less memory when keeping the same references around.
	 * Uses less memory when other caches have too small size. 
	 * May be faster in comparison for certain operations.
	 * Disadvantages: all previous caching strategies are implicitly broken.
	 * BIG disadvantage: String.intern is not enough to ensure all references point to same instance:
	 * @see {@link String#intern()}
	 * Use this cache only if you know what you're doing.
	 */
	public static class InternStringCache implements StringCache {

		/**
		 * Interns the string.
		 * @see {@link String#intern()}
		 */
		public String cache(String value) {
			// Null is returned unchanged; equal non-null strings map to the JVM's interned
			// instance.
			if (value != null) {
				return value.intern();
			}
			return value;
		}
	}
}
