package com.dynatrace.diagnostics.util.modern;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections4.map.AbstractLinkedMap;
import org.apache.commons.collections4.map.LRUMap;

/**
 * Utility class for creating caches.
 */
public class Cache {

    /**
     * Package-private, so callers obtain caches only through the static factories.
     */
    Cache() {
    }

	/**
	 * Entry ordering.
	 * @see LinkedHashMap
	 */
    public enum Order {

        /**
		 * The access-order specifies
		 * what is the order of elements during iteration.
		 */
        ACCESS_ORDER,

		/**
		 * This behavior is determined by
		 * recording the order in which entries were inserted into the map.
		 */
        INSERTION_ORDER
    }

    /**
     * Internal cache implementation.
     *
     * @param <K>
     * @param <V>
     */
    static class CacheImpl<K, V> extends LinkedHashMap<K, V> {

        /** The listener notified about evicted entries, may be null */
        CacheListener<K, V> listener;

		private static final long serialVersionUID = 1L;

        private int cacheSize;

        /**
         * This is LinkedHashMap's accessOrder flag. True moves an entry to the end on each get or
         * put, and false keeps insertion order.
         */
        static boolean getOrderFlag(Order order) {
            if (order == Order.ACCESS_ORDER) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Creates a LinkedHashMap with initial size and ability to evict entries until a given size is reached
         * @param initialSize the initial size of the cache
         * @param maxSize the size above which the eldest entry is evicted.
         * @param order the order of the the cache.
         */
        public CacheImpl(int initialSize, int maxSize, Order order) {
            // The capacity lets initialSize entries fit without a rehash at the 0.75 load factor.
            // For example, 100 entries give ceil(100 / 0.75) + 1 = 135.
            super(capacityForSize(initialSize), hashMapLoadFactor, getOrderFlag(order));
            this.cacheSize = maxSize;
        }

        public CacheImpl(int maxSize, Order order) {
            // The initial capacity is always 256, independent of maxSize.
            super(256, hashMapLoadFactor, getOrderFlag(order));
            this.cacheSize = maxSize;
        }

        public CacheImpl(int maxSize, Order order, CacheListener<K, V> listener) {
            this(maxSize, order);
            this.listener = listener;
        }

        /**
         * The same factor is used for the capacity estimate and for the map itself, so the
         * estimate holds.
         */
        private static float hashMapLoadFactor = 0.75f;

        private static int capacityForSize(int cacheSize) {
            // to avoid estimating the hashmap capacity we just add +1 to this
            // function of the original cache size
            return (int) Math.ceil(((double) cacheSize / hashMapLoadFactor)) + 1;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // LinkedHashMap calls this after every insertion. Evicting once the size exceeds
            // cacheSize keeps at most maxSize entries. With maxSize 0, each new entry is dropped
            // right after its insertion.
            final boolean deleteElement = this.size() > this.cacheSize;
            if (deleteElement && this.listener != null) {
                // The listener sees only evictions, not explicit remove or clear, and is called
                // before the entry leaves the map.
                this.listener.onElementRemove(eldest.getKey(), eldest.getValue());
            }
            return deleteElement;
        }
    }

    /**
     * An LRUMap variant that reports each eviction to an optional listener.
     */
    private static class CustomLRUMap<K, V> extends LRUMap<K, V> {

		private static final long serialVersionUID = 1L;
		private final CacheListener<K, V> listener;

        public CustomLRUMap(int maxSize, CacheListener<K, V> listener) {
            super(maxSize);
            this.listener = listener;
        }

        @Override
        protected boolean removeLRU(AbstractLinkedMap.LinkEntry<K, V> entry) {
            // LRUMap calls this only when it is full and a new key arrives. Returning true always
            // allows the least recently used entry to be replaced.
            if (this.listener != null) {
                this.listener.onElementRemove(entry.getKey(), entry.getValue());
            }
            return true;
        }
    }

    /**
     * Creates a least-recently-used cache which
     * allows up to a certain number of keys in order to be capable of skipping methods which requires the
     * key to be present in the collection to perform subsequent calculations. The method removing the entries is followed by the described Least-recently-used heuristic.
     *
     * @param maxSize the maximum caches size.
     * @return An empty map with the special removing capabilities.
     */
    public static <K, V> Map<K, V> newLeastRecentlyUsedCache(int maxSize) {
        // LRUMap rejects a maxSize below 1 with an IllegalArgumentException.
        return new LRUMap<K, V>(maxSize);
    }

    /**
     * Creates a least-recently-used cache with specific size starting capacity and
     * allows up to a certain number of keys in order to be capable of skipping methods which requires the
     * key to be present in the collection to perform subsequent calculations. The method removing the entries is followed by the described Least-recently-used heuristic.
     *
     * @param initialSize the initial caches size.
     * @param maxSize the maximum caches size.
     * @return An empty map with the special removing capabilities.
     */
    public static <K, V> Map<K, V> newLeastRecentlyUsedCache(int initialSize, int maxSize) {
        return new CacheImpl<K, V>(initialSize, maxSize, Order.ACCESS_ORDER);
    }

    /**
     * Creates a least-recently-inserted cache with specific size starting capacity and
     * allows up to a certain number of keys in order to be capable of skipping methods which requires the
     * key to be present in the collection to perform subsequent calculations. The method removing the entries is followed by the described Least-recently-inserted heuristic.
     *
     * @param initialSize the initial caches size.
     * @param maxSize the maximum caches size.
     * @return An empty map with the special removing capabilities.
     */
    public static <K, V> Map<K, V> newLeastRecentlyInsertedCache(int initialSize, int maxSize) {
        return new CacheImpl<K, V>(initialSize, maxSize, Order.INSERTION_ORDER);
    }

    /**
     * Creates a least-recently-inserted cache which starts with an initial capacity of 256 and
     * allows up to a certain number of keys in order to be capable of skipping methods which requires the
     * key to be present in the collection to perform subsequent calculations. The method removing the entries is followed by the described Least-recently-inserted heuristic.
     *
     * @param maxSize the maximum caches size.
     * @return An empty map with the special removing capabilities.
     */
    public static <K, V> Map<K, V> newLeastRecentlyInsertedCache(int maxSize) {
        return new CacheImpl<K, V>(maxSize, Order.INSERTION_ORDER);
    }

    /**
     * Creates a least-recently-used cache of up to maxSize keys that hashes its keys with the given
     * provider; keys are still compared with equals.
     */
    public static <K, V> Map<K, V> newLeastRecentlyUsedCache(int maxSize, final HashCodeProvider<K> hashCodeProvider) {
        return new LRUMap<K, V>(maxSize) {
            private static final long serialVersionUID = 1L;

            @SuppressWarnings("unchecked")
            @Override
            protected int hash(Object key) {
                return hashCodeProvider.hash((K) key);
            }
        };
    }

    public static <K, V> Map<K, V> newLeastRecentlyUsedCache(Map<K, V> dummyObj, int maxSize, CacheListener<K, V> listener) {
        return new CustomLRUMap<>(maxSize, listener);
    }

    /**
     * Creates a least-recently-used cache with a listener.
     */
    public static <K, V> Map<K, V> newLeastRecentlyUsedCache(int maxSize, CacheListener<K, V> listener) {
        return new CustomLRUMap<>(maxSize, listener);
    }

    /**
     * Creates a least-recently-inserted cache with a listener.
     */
    public static <K, V> Map<K, V> newLeastRecentlyInsertedCache(int maxSize, CacheListener<K, V> listener) {
        return new CacheImpl<K, V>(maxSize, Order.INSERTION_ORDER, listener);
    }

    public static <K, V> Map<K, V> newLeastRecentlyInsertedCache(Map<K, V> dummyObj, int maxSize, CacheListener<K, V> listener) {
        return new CacheImpl<K, V>(maxSize, Order.INSERTION_ORDER, listener);
    }

    public static <K, V> Map<K, V> newNopCache() {
        return new EmptyMap<>();
    }
}
