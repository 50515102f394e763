/*
 * A size-bounded map built on javolution's FastMap, which keeps entries in insertion order. When a
 * put pushes the size above maxSize, the entry right after head() (the oldest insertion) is
 * removed and the optional CacheListener is told. putAll goes through put, so the bound applies
 * there too. Direct remove and clear do not notify the listener.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.util.modern.CacheListener;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javolution.util.FastMap;

public class FastMapCache<K, V> implements Map<K, V> {

    private final FastMap<K, V> fastMap;
    private final int maxSize;
    private final CacheListener<K, V> listener;

    public FastMapCache(int maxSize, CacheListener<K, V> listener) {
        fastMap = new FastMap<K, V>();
        this.maxSize = maxSize;
        this.listener = listener;
    }

    public FastMapCache(int initialCapacity, int maxSize, CacheListener<K, V> listener) {
        fastMap = new FastMap<K, V>(initialCapacity);
        this.maxSize = maxSize;
        this.listener = listener;
    }

    /**
     * An initial map larger than maxSize is kept whole. Each later put that adds a key removes
     * only one entry, so the map does not shrink back to the limit.
     */
    public FastMapCache(Map<? extends K, ? extends V> map, int maxSize, CacheListener<K, V> listener) {
        fastMap = new FastMap<K, V>(map);
        this.maxSize = maxSize;
        this.listener = listener;
    }

    public FastMapCache(String name, int maxSize, CacheListener<K, V> listener) {
        fastMap = new FastMap<K, V>(name);
        this.maxSize = maxSize;
        this.listener = listener;
    }

    @Override
    public int size() {
        return fastMap.size();
    }

    @Override
    public boolean isEmpty() {
        return fastMap.isEmpty();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean containsKey(Object key) {
        return fastMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return fastMap.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return fastMap.get(key);
    }

    @Override
    public V put(K key, V value) {
        V prev = fastMap.put(key, value);
        // One entry is evicted per put. With maxSize 2 holding a and b, putting c gives size 3 and
        // evicts a. Replacing an existing key does not grow the size, so nothing is evicted. With
        // maxSize 0, every new entry is evicted right after insertion.
        if (fastMap.size() > maxSize) {
            // head() is the entry before the first one, so getNext() is the oldest entry.
            removeEldestEntry(fastMap.head().getNext());
        }
        return prev;
    }

    @Override
    public V remove(Object key) {
        return fastMap.remove(key);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Each entry goes through put, so eviction and listener calls happen per entry.
        for (Entry<? extends K, ? extends V> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public void clear() {
        fastMap.clear();
    }

    @Override
    public Set<K> keySet() {
        return fastMap.keySet();
    }

    @Override
    public Collection<V> values() {
        return fastMap.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return fastMap.entrySet();
    }

    /**
     * Removes the given entry, notifies the listener when one was supplied, and always returns
     * true.
     */
    public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        K key = eldest.getKey();
        V value = eldest.getValue();
        fastMap.remove(key);
        if (listener != null) {
            listener.onElementRemove(key, value);
        }
        return true;
    }

    public final FastMap.Entry<K, V> head() {
        return fastMap.head();
    }

    public final FastMap.Entry<K, V> tail() {
        return fastMap.tail();
    }

    /**
     * Returns the configured limit, not the current number of entries.
     */
    public int cacheSize() {
        return maxSize;
    }

    public void debug() {
        fastMap.printStatistics(System.out);
    }
}
