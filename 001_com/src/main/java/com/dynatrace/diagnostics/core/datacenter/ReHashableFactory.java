/*
 * Builds hash maps, sets and size-bounded caches that can rebuild their own bucket layout on
 * demand, and keeps one process-wide registry of them. Each static create or new method constructs
 * a collection, usually registers it with the single factory instance, and returns it. A later
 * call to reHash on that instance copies the registry and asks each registered collection to clear
 * itself and re-insert every element, so each element's current hashCode picks its bucket again.
 * Each inner collection class guards its rebuild with the mutex given at construction, either a
 * Lock or a plain monitor, so callers should guard their own access with that same object.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.util.collections.WeakArrayList;
import com.dynatrace.diagnostics.util.interfaces.ReHashableListenerInterface;
import com.dynatrace.diagnostics.util.modern.Cache;
import com.dynatrace.diagnostics.util.modern.CacheListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;

import javolution.util.FastMap;

/**
 * Factory for rehashable maps, sets and caches; every created instance can be
 * registered so that a global {@link #reHash()} rebuilds its hash structure.
 */
public class ReHashableFactory {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance,
     * and every registering factory method goes through it.
     */
    private final static ReHashableFactory singleton = new ReHashableFactory();

    /**
     * Registry walked by reHash(); register() and clearListeners() hold its monitor for every
     * access, while reHash() holds it only while copying.
     */
    private final WeakArrayList<ReHashableListenerInterface> listeners = new WeakArrayList<ReHashableListenerInterface>();

    /**
     * Counts registrations since the last cleanup() call; it runs from 1 up to CLEANUP_THRESHOLD
     * and is reset there, and it is read and written only under the listeners monitor.
     */
    private int addCount = 0;
    private final static int CLEANUP_THRESHOLD = 1000;

    private ReHashableFactory() {
    }

    public static ReHashableFactory instance() {
        return singleton;
    }

    /**
     * Adds a collection to the registry. On the 1000th call since the last reset, cleanup() runs
     * on the list before the add and the counter returns to 0, so registrations 1000, 2000 and so
     * on each pay for one cleanup. Null is rejected only by the assert, and so only when
     * assertions are enabled.
     */
    private void register(ReHashableListenerInterface rhli) {
        assert (rhli != null);
        synchronized (listeners) {
            addCount++;
            if (addCount == CLEANUP_THRESHOLD) {
                listeners.cleanup();
                addCount = 0;
            }
            listeners.add(rhli);
        }
    }

    @SuppressWarnings("unused")
    private void unregister(ReHashableListenerInterface rhli) {
        if (rhli == null)
            return;
        synchronized (listeners) {
            listeners.remove(rhli);
        }
    }

    private void clearListeners() {
        synchronized (listeners) {
        	listeners.clear();
        }
    }

    /**
     * Rebuilds every registered collection. The registry is copied while its monitor is held, then
     * each copied entry's reHash() runs outside that monitor. A collection that blocks on its own
     * mutex therefore does not stall register() calls, and collections registered during the pass
     * wait for the next call.
     */
    public void reHash() {
        List<ReHashableListenerInterface> snapListeners = new WeakArrayList<ReHashableListenerInterface>(listeners.size());
        int i;
        synchronized (listeners) {
            snapListeners.addAll(listeners);
            i = 0;
        }
        while (i < snapListeners.size()) {
            ReHashableListenerInterface rhli = snapListeners.get(i);
            // Entries read back from the snapshot may be null; those are skipped instead of being
            // rehashed.
            if (rhli != null)
                rhli.reHash();
            i++;
        }
    }

    @Override
    protected void finalize() throws Throwable {
    	try {
    		instance().clearListeners();
    	} finally {
    		super.finalize();
    	}
    }

    // global factory methods

    public static <K, V> ReHashMap<K, V> createReHashMap(Object mutex) {
        // Registers by default; the overloads taking a boolean let a caller opt out.
        return createReHashMap(true, mutex);
    }

    public static <K, V> ReHashFastMap<K, V> createReHashFastMap(Object mutex) {
        return createReHashFastMap(true, mutex);
    }

    /**
     * With register false the map still rebuilds when its own reHash() is called directly, but the
     * global pass never reaches it.
     */
    public static <K, V> ReHashMap<K, V> createReHashMap(boolean register, Object mutex) {
        ReHashMap<K, V> m = new ReHashMap<K, V>(mutex);
        if (register)
            instance().register(m);
        return m;
    }

    public static <K, V> ReHashFastMap<K, V> createReHashFastMap(boolean register, Object mutex) {
        ReHashFastMap<K, V> m = new ReHashFastMap<K, V>(mutex);
        if (register)
            instance().register(m);
        return m;
    }

    public static <K, V> ReHashMap<K, V> createReHashMap(int initialCapacity,
            Object mutex) {
        return createReHashMap(initialCapacity, true, mutex);
    }

    /**
     * The only factory here that takes no mutex; the map is always registered and handed back
     * through the ConcurrentMap interface.
     */
    public static <K, V> ConcurrentMap<K, V> createConcurrentReHashMap() {
        ConcurrentReHashMap<K, V> concurrentReHashMap = new ConcurrentReHashMap<K, V>();
        instance().register(concurrentReHashMap);
        return concurrentReHashMap;
    }

    public static <K, V> ReHashMap<K, V> createReHashMap(int initialCapacity, boolean register, Object mutex) {
        ReHashMap<K, V> m = new ReHashMap<K, V>(initialCapacity, mutex);
        if (register)
            instance().register(m);
        return m;
    }

    public static <K, V> ReHashMap<K, V> createReHashMap(int initialCapacity, float loadFactor, Object mutex) {
        ReHashMap<K, V> m = new ReHashMap<K, V>(initialCapacity, loadFactor, mutex);
        instance().register(m);
        return m;
    }

    /**
     * The HashMap constructor copies the source map's entries in before registration, so the new
     * map is already filled by the time reHash() can first reach it.
     */
    public static <K, V> ReHashMap<K, V> createReHashMap(Map<? extends K, ? extends V> t, Object mutex) {
        ReHashMap<K, V> m = new ReHashMap<K, V>(t, mutex);
        instance().register(m);
        return m;
    }

    public static <K, V> LinkedReHashMap<K, V> createLinkedReHashMap(Object mutex) {
        LinkedReHashMap<K, V> m = new LinkedReHashMap<K, V>(mutex);
        instance().register(m);
        return m;
    }

    public static <K, V> LinkedReHashMap<K, V> createLinkedReHashMap(int initialCapacity, Object mutex) {
        LinkedReHashMap<K, V> m = new LinkedReHashMap<K, V>(initialCapacity, mutex);
        instance().register(m);
        return m;
    }

    public static <K, V> LinkedReHashMap<K, V> createLinkedReHashMap(int initialCapacity, float loadFactor, Object mutex) {
        LinkedReHashMap<K, V> m = new LinkedReHashMap<K, V>(initialCapacity, loadFactor, mutex);
        instance().register(m);
        return m;
    }

    public static <K, V> LinkedReHashMap<K, V> createLinkedReHashMap(Map<? extends K, ? extends V> t, Object mutex) {
        LinkedReHashMap<K, V> m = new LinkedReHashMap<K, V>(t, mutex);
        instance().register(m);
        return m;
    }

    public static <E> ReHashSet<E> createReHashSet(Object mutex) {
        ReHashSet<E> m = new ReHashSet<E>(mutex);
        instance().register(m);
        return m;
    }

    public static <E> ReHashSet<E> createReHashSet(int initialCapacity, Object mutex) {
        ReHashSet<E> m = new ReHashSet<E>(initialCapacity, mutex);
        instance().register(m);
        return m;
    }

    public static <E> ReHashSet<E> createReHashSet(Collection<? extends E> t, Object mutex) {
        ReHashSet<E> m = new ReHashSet<E>(t, mutex);
        instance().register(m);
        return m;
    }

    public static <E> ReHashSet<E> createReHashSet(int initialCapacity, float loadFactor, Object mutex) {
        ReHashSet<E> m = new ReHashSet<E>(initialCapacity, loadFactor, mutex);
        instance().register(m);
        return m;
    }

    public static <E> LinkedReHashSet<E> createLinkedReHashSet(Object mutex) {
        LinkedReHashSet<E> m = new LinkedReHashSet<E>(mutex);
        instance().register(m);
        return m;
    }

    public static <E> LinkedReHashSet<E> createLinkedReHashSet(int initialCapacity, Object mutex) {
        LinkedReHashSet<E> m = new LinkedReHashSet<E>(initialCapacity, mutex);
        instance().register(m);
        return m;
    }

    public static <E> LinkedReHashSet<E> createLinkedReHashSet(Collection<? extends E> t, Object mutex) {
        LinkedReHashSet<E> m = new LinkedReHashSet<E>(t, mutex);
        instance().register(m);
        return m;
    }

    public static <E> LinkedReHashSet<E> createLinkedReHashSet(int initialCapacity, float loadFactor, Object mutex) {
        LinkedReHashSet<E> m = new LinkedReHashSet<E>(initialCapacity, loadFactor, mutex);
        instance().register(m);
        return m;
    }

    /**
     * Access-ordered LRU cache: reads move an entry to the youngest end, and inserting past
     * maxSize evicts the least recently read or written entry. The table starts at capacity 256
     * whatever maxSize is.
     */
    public static <K, V> ReHashCacheImpl<K, V> newLeastRecentlyUsedCache(
            int maxSize, Object mutex) {
        ReHashCacheImpl<K, V> cache = new ReHashCacheImpl<K, V>(maxSize, Cache.Order.ACCESS_ORDER, mutex);
        instance().register(cache);
        return cache;

    }

    public static <K, V> ReHashCacheImpl<K, V> newLeastRecentlyUsedCache(
            int maxSize, Object mutex, CacheListener<K, V> cacheListener) {
        ReHashCacheImpl<K, V> cache = new ReHashCacheImpl<K, V>(maxSize, Cache.Order.ACCESS_ORDER, mutex, cacheListener);
        instance().register(cache);
        return cache;

    }

    /**
     * Here the initial table capacity is derived from initialCapacity by capacityFor, so 300 gives
     * 401, while maxSize still bounds the entry count.
     */
    public static <K, V> ReHashCacheImpl<K, V> newLeastRecentlyUsedCache(
            int initialCapacity, int maxSize, Object mutex) {
        ReHashCacheImpl<K, V> cache = new ReHashCacheImpl<K, V>(initialCapacity,
                maxSize, Cache.Order.ACCESS_ORDER, mutex);
        instance().register(cache);
        return cache;

    }

    /**
     * Insertion-ordered: reads do not reorder entries, so eviction removes the oldest inserted
     * key, and re-putting an existing key keeps its place.
     */
    public static <K, V> ReHashCacheImpl<K, V> newLeastRecentlyInsertedCache(
            int maxSize, Object mutex, CacheListener<K, V> cacheListener) {
        ReHashCacheImpl<K, V> cache = new ReHashCacheImpl<K, V>(maxSize, Cache.Order.INSERTION_ORDER, mutex, cacheListener);
        instance().register(cache);
        return cache;
    }

    /**
     * initialCapacity reaches the table as given, without passing through capacityFor.
     */
    public static <K, V> ReHashCacheImpl<K, V> newLeastRecentlyInsertedCache(
            int initialCapacity, int maxSize, Object mutex, CacheListener<K, V> cacheListener) {
        ReHashCacheImpl<K, V> cache = new ReHashCacheImpl<K, V>(initialCapacity,
                maxSize, Cache.Order.INSERTION_ORDER, mutex, cacheListener);
        instance().register(cache);
        return cache;

    }

    /**
     * Cache variant backed by FastMapCache; note that the constructor takes the listener before
     * the mutex, the reverse of this method's parameters.
     */
    public static <K, V> ReHashFastMapCache<K, V> newFastMapCache(
            int initialCapacity, int maxSize, Object mutex, CacheListener<K, V> cacheListener) {
        ReHashFastMapCache<K, V> c = new ReHashFastMapCache<K, V>(initialCapacity, maxSize, cacheListener, mutex);
        instance().register(c);
        return c;
    }

    /**
     * FastMapCache that can rebuild its buckets under its mutex; the rebuild walks FastMap's
     * linked entry chain instead of an entry set.
     */
    public static class ReHashFastMapCache<K, V> extends FastMapCache<K, V> implements ReHashableListenerInterface {

        private Object mutex;
        private Lock lock;

        public ReHashFastMapCache(int initialCapacity,
                CacheListener<K, V> cacheListener, Object mutex) {
            super(initialCapacity, cacheListener);
            setMutex(mutex);
        }

        public ReHashFastMapCache(int initialCapacity, int maxSize,
                CacheListener<K, V> cacheListener, Object mutex) {
            super(initialCapacity, maxSize, cacheListener);
            setMutex(mutex);
        }

        public ReHashFastMapCache(Map<? extends K, ? extends V> map,
                int maxSize, CacheListener<K, V> cacheListener, Object mutex) {
        	super(map, maxSize, cacheListener);
            setMutex(mutex);
        }

        public ReHashFastMapCache(String name, int maxSize,
                CacheListener<K, V> cacheListener, Object mutex) {
            super(name, maxSize, cacheListener);
            setMutex(mutex);
        }

        /**
         * A null mutex falls back to this instance. A Lock is stored separately so that reHash()
         * calls lock() and unlock() on it instead of synchronizing on the Lock object's monitor.
         */
        private void setMutex(Object mutex) {
            this.mutex = mutex != null ? mutex : this;
            this.lock = this.mutex instanceof Lock ? (Lock) this.mutex : null;
        }

        /**
         * Holding the same guard that callers use for normal access keeps their puts and gets from
         * seeing the cache half emptied during rehashEntries().
         */
        public void reHash() {
            if (this.lock != null) {
                this.lock.lock();
                try {
                    rehashEntries();
                } finally {
                    this.lock.unlock();
                }
            } else {
                synchronized (this.mutex) {
                    rehashEntries();
                }
            }
        }

        /**
         * Copies keys and values into parallel lists in chain order, clears, then re-puts them in
         * that order, so index i of both lists is one entry. An empty cache returns before any
         * walk.
         */
        private void rehashEntries() {
            if (this.size() == 0) {
                return;
            }

            List<K> keys = new ArrayList<K>();
            List<V> values = new ArrayList<V>();

            FastMap.Entry<K, V> e = this.head();
            FastMap.Entry<K, V> tail = this.tail();

            // Advances before each read, so head itself is never copied, and reaching tail ends
            // the loop without reading tail.
            while (!((e = e.getNext()) == tail)) {
                keys.add(e.getKey());
                values.add(e.getValue());
            }

            // Everything is captured before clear(), since clearing discards the chain the loop
            // walked.
            this.clear();

            int size = keys.size();

            for (int i = 0; i < size; ++i) {
                this.put(keys.get(i), values.get(i));
            }
        }

    }

    /**
     * LinkedReHashMap that caps its size: after each insertion LinkedHashMap asks
     * removeEldestEntry whether to drop the eldest entry, and Cache.Order chooses whether eldest
     * means least recently used or first inserted.
     */
    public static class ReHashCacheImpl<K, V> extends LinkedReHashMap<K, V> {

        private static final long serialVersionUID = 1L;
        /**
         * Largest entry count kept; one entry more triggers eviction of the eldest.
         */
        private int maxSize;
        /**
         * Load factor for every cache table, and also the divisor in capacityFor.
         */
        private static float defaultLoadFactor = 0.75f;
        private CacheListener<K, V> cacheListener;

        /**
         * Only ACCESS_ORDER yields true; INSERTION_ORDER and any other value, null included, keep
         * insertion order.
         */
        static boolean isAccessOrder(Cache.Order lruOrder) {
            if (lruOrder == Cache.Order.ACCESS_ORDER) {
                return true;
            }
            return false;
        }

        /**
         * Sizes the table through capacityFor so that initialCapacity entries fit without a
         * resize; the other constructors take 256 or the given number as it stands.
         */
        protected ReHashCacheImpl(int initialCapacity, int maxSize, Cache.Order lruOder, Object mutex) {
            super(capacityFor(initialCapacity), defaultLoadFactor,
                    isAccessOrder(lruOder), mutex);
            this.maxSize = maxSize;
        }

        protected ReHashCacheImpl(int maxSize, Cache.Order lruOder, Object mutex) {
            super(256, defaultLoadFactor, isAccessOrder(lruOder), mutex);
            this.maxSize = maxSize;
        }

        protected ReHashCacheImpl(int maxSize, Cache.Order lruOder, Object mutex, CacheListener<K, V> listener) {
            super(256, defaultLoadFactor, isAccessOrder(lruOder), mutex);
            this.maxSize = maxSize;
            cacheListener = listener;
        }

        protected ReHashCacheImpl(int initialCapacity, int maxSize, Cache.Order lruOder, Object mutex, CacheListener<K, V> listener) {
            super(initialCapacity, defaultLoadFactor, isAccessOrder(lruOder), mutex);
            this.maxSize = maxSize;
            cacheListener = listener;
        }

        /**
         * Capacity that holds size entries at the default load factor: ceil(size / 0.75) + 1, so
         * 300 gives ceil(400) + 1 = 401 and 0 gives 1.
         */
        private static int capacityFor(int size) {
            return (int) Math.ceil((double) size / defaultLoadFactor) + 1;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            boolean remove = size() > maxSize;
            if (remove && cacheListener != null) {
                cacheListener.onElementRemove(eldest.getKey(), eldest.getValue());
            }
            return remove;
        }

    }

    /**
     * HashMap whose reHash() clears the table and puts every pair back, so each key lands in the
     * bucket of its present hashCode.
     */
    public static class ReHashMap<K, V> extends HashMap<K, V> implements
            ReHashableListenerInterface {

        private static final long serialVersionUID = 1L;
        private Object mutex;
        private Lock lock;

        protected ReHashMap(Object mutex) {
            super();
            setMutex(mutex);
        }

        protected ReHashMap(int initialCapacity, Object mutex) {
            super(initialCapacity);
            setMutex(mutex);
        }

        protected ReHashMap(int initialCapacity, float loadFactor, Object mutex) {
            super(initialCapacity, loadFactor);
            setMutex(mutex);
        }

        protected ReHashMap(Map<? extends K, ? extends V> t, Object mutex) {
            super(t);
            setMutex(mutex);
        }

        private void setMutex(Object mutex) {
            this.mutex = mutex != null ? mutex : this;
            this.lock = this.mutex instanceof Lock ? (Lock) this.mutex : null;
        }

        public void reHash() {
            if (this.lock != null) {
                this.lock.lock();
                try {
                    rehashEntries();
                } finally {
                    this.lock.unlock();
                }
            } else {
                synchronized (this.mutex) {
                    rehashEntries();
                }
            }
        }

        /**
         * The entry set is copied to a list first because clearing and putting while iterating the
         * map itself would fail. The copied entry objects still carry their keys and values after
         * clear().
         */
        private void rehashEntries() {
            if (this.size() == 0) {
                return;
            }
            List<Entry<K, V>> entries = new ArrayList<Entry<K, V>>(entrySet());
            this.clear();
            for (Entry<K, V> entry : entries) {
                this.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * FastMap version whose rebuild walks the linked entry chain the same way as
     * ReHashFastMapCache.
     */
    public static class ReHashFastMap<K, V> extends FastMap<K, V> implements
            ReHashableListenerInterface {

        private static final long serialVersionUID = 1L;
        private Object mutex;
        private Lock lock;

        protected ReHashFastMap(Object mutex) {
            super();
            setMutex(mutex);
        }

        protected ReHashFastMap(int initialCapacity, Object mutex) {
            super(initialCapacity);
            setMutex(mutex);
        }

        protected ReHashFastMap(Map<? extends K, ? extends V> t, Object mutex) {
            super((Map<K, V>) t);
            setMutex(mutex);
        }

        private void setMutex(Object mutex) {
            this.mutex = mutex != null ? mutex : this;
            this.lock = this.mutex instanceof Lock ? (Lock) this.mutex : null;
        }

        public void reHash() {
            if (this.lock != null) {
                this.lock.lock();
                try {
                    rehashEntries();
                } finally {
                    this.lock.unlock();
                }
            } else {
                synchronized (this.mutex) {
                    rehashEntries();
                }
            }
        }

        private void rehashEntries() {
            if (this.size() == 0) {
                return;
            }
            List<K> keys = new ArrayList<K>();
            List<V> values = new ArrayList<V>();

            FastMap.Entry<K, V> e = this.head();
            FastMap.Entry<K, V> tail = this.tail();

            while (!((e = e.getNext()) == tail)) {
                keys.add(e.getKey());
                values.add(e.getValue());
            }

            this.clear();

            int size = keys.size();

            for (int i = 0; i < size; ++i) {
                this.put(keys.get(i), values.get(i));
            }
        }
    }

    /**
     * HashSet version: elements are copied out by iteration, cleared and added back through
     * this.add, so an add override in a subclass also runs during the rebuild.
     */
    public static class ReHashSet<E> extends HashSet<E> implements
            ReHashableListenerInterface {

        private static final long serialVersionUID = 1L;

        private Object mutex;
        private Lock lock;

        protected ReHashSet(Object mutex) {
            super();
            setMutex(mutex);
        }

        protected ReHashSet(int initialCapacity, Object mutex) {
            super(initialCapacity);
            setMutex(mutex);
        }

        protected ReHashSet(Collection<? extends E> c, Object mutex) {
            super(c);
            setMutex(mutex);
        }

        protected ReHashSet(int initialCapacity, float loadFactor, Object mutex) {
            super(initialCapacity, loadFactor);
            setMutex(mutex);
        }

        private void setMutex(Object mutex) {
            this.mutex = mutex != null ? mutex : this;
            this.lock = this.mutex instanceof Lock ? (Lock) this.mutex : null;
        }

        public void reHash() {
            if (this.lock != null) {
                this.lock.lock();
                try {
                    rehashEntries();
                } finally {
                    this.lock.unlock();
                }
            } else {
                synchronized (this.mutex) {
                    rehashEntries();
                }
            }
        }

        private void rehashEntries() {
            if (this.size() == 0) {
                return;
            }
            List<E> entries = new ArrayList<E>();
            for (E entry : this) {
                entries.add(entry);
            }
            this.clear();
            for (E entry : entries) {
                this.add(entry);
            }
        }
    }

    /**
     * LinkedHashSet version; re-adding in iteration order after the clear keeps the original
     * insertion order.
     */
    public static class LinkedReHashSet<E> extends LinkedHashSet<E> implements
            ReHashableListenerInterface {

        private static final long serialVersionUID = 1L;

        private Object mutex;
        private Lock lock;

        protected LinkedReHashSet(Object mutex) {
            super();
            setMutex(mutex);
        }

        protected LinkedReHashSet(int initialCapacity, Object mutex) {
            super(initialCapacity);
            setMutex(mutex);
        }

        protected LinkedReHashSet(Collection<? extends E> c, Object mutex) {
            super(c);
            setMutex(mutex);
        }

        protected LinkedReHashSet(int initialCapacity, float loadFactor, Object mutex) {
            super(initialCapacity, loadFactor);
            setMutex(mutex);
        }

        private void setMutex(Object mutex) {
            this.mutex = mutex != null ? mutex : this;
            this.lock = this.mutex instanceof Lock ? (Lock) this.mutex : null;
        }

        public void reHash() {
            if (this.lock != null) {
                this.lock.lock();
                try {
                    rehashEntries();
                } finally {
                    this.lock.unlock();
                }
            } else {
                synchronized (this.mutex) {
                    rehashEntries();
                }
            }
        }

        private void rehashEntries() {
            if (this.size() == 0) {
                return;
            }
            List<E> entries = new ArrayList<E>();
            for (E entry : this) {
                entries.add(entry);
            }
            // super.clear() and super.add() are used here, so subclass overrides of clear and add
            // are bypassed during the rebuild.
            super.clear();
            for (E entry : entries) {
                super.add(entry);
            }
        }
    }

    /**
     * LinkedHashMap version; entries are re-put in iteration order, so insertion order survives,
     * and with access order on each re-put appends the key, which keeps the existing recency order
     * as well.
     */
    public static class LinkedReHashMap<K, V> extends LinkedHashMap<K, V> implements
            ReHashableListenerInterface {

        private static final long serialVersionUID = 1L;
        private Object mutex;
        private Lock lock;

        protected LinkedReHashMap(Object mutex) {
            super();
            setMutex(mutex);
        }

        protected LinkedReHashMap(int initialCapacity, Object mutex) {
            super(initialCapacity);
            setMutex(mutex);
        }

        protected LinkedReHashMap(int initialCapacity, float loadFactor, Object mutex) {
            super(initialCapacity, loadFactor);
            setMutex(mutex);
        }

        protected LinkedReHashMap(Map<? extends K, ? extends V> t, Object mutex) {
            super(t);
            setMutex(mutex);
        }

        /**
         * The only constructor that exposes accessOrder; ReHashCacheImpl uses it to pick LRU or
         * insertion order.
         */
        protected LinkedReHashMap(int initialCapacity, float loadFactor,
                boolean accessOrder, Object mutex) {
            super(initialCapacity, loadFactor, accessOrder);
            setMutex(mutex);
        }

        private void setMutex(Object mutex) {
            this.mutex = mutex != null ? mutex : this;
            this.lock = this.mutex instanceof Lock ? (Lock) this.mutex : null;
        }

        public void reHash() {
            if (this.lock != null) {
                this.lock.lock();
                try {
                    rehashEntries();
                } finally {
                    this.lock.unlock();
                }
            } else {
                synchronized (this.mutex) {
                    rehashEntries();
                }
            }
        }

        /**
         * In a ReHashCacheImpl each put here also consults removeEldestEntry, but the count only
         * climbs back to the size held before, so nothing is evicted while that size was within
         * maxSize.
         */
        private void rehashEntries() {
            if (this.size() == 0) {
                return;
            }
            List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(entrySet());
            this.clear();
            for (Map.Entry<K, V> entry : entries) {
                this.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
