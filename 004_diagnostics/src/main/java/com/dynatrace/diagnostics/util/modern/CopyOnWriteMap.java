package com.dynatrace.diagnostics.util.modern;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map for many readers and few writers: every change copies the whole map, so reads take no lock
 * and iterate over a snapshot that later changes do not touch.
 */
public class CopyOnWriteMap<K, V> extends AbstractMap<K, V> {

	private volatile Map<K, V> map;

	public CopyOnWriteMap() {
		map = new HashMap<K, V>();
	}

	public CopyOnWriteMap(int initialCapacity) {
		map = new HashMap<K, V>(initialCapacity);
	}

	@Override
	public V get(Object key) {
		return map.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public synchronized V put(K key, V value) {
		Map<K, V> copy = new HashMap<K, V>(map);
		V old = copy.put(key, value);
		map = copy;
		return old;
	}

	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> m) {
		Map<K, V> copy = new HashMap<K, V>(map);
		copy.putAll(m);
		map = copy;
	}

	@Override
	public synchronized V remove(Object key) {
		if (!map.containsKey(key)) {
			return null;
		}
		Map<K, V> copy = new HashMap<K, V>(map);
		V old = copy.remove(key);
		map = copy;
		return old;
	}

	@Override
	public synchronized void clear() {
		map = new HashMap<K, V>();
	}

	/** a read-only view of the current snapshot */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return Collections.unmodifiableMap(map).entrySet();
	}
}
