/*
 * A ConcurrentMap that passes every call to a volatile ConcurrentHashMap, which reHash can swap
 * for a freshly built copy. Mutating calls hold the shared read lock, so many of them can run at
 * once while reHash is excluded. reHash takes the exclusive write lock, so no update can slip in
 * between copying the map and swapping the reference. Reads take no lock and see whichever map the
 * field holds at that moment. Key, value and entry views stay views of the map that was current
 * when they were obtained.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.util.interfaces.ReHashableListenerInterface;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Concurrent map whose backing map can be rebuilt by {@link #reHash()}.
 *
 * @param <K> type of keys maintained by this map
 * @param <V> type of mapped values
 */
public class ConcurrentReHashMap<K,V> implements ReHashableListenerInterface, ConcurrentMap<K, V> {
	
	/**
	 * The maps backing structure (copied in order to reHash).
	 */
	private volatile ConcurrentHashMap<K, V> backingMap = new ConcurrentHashMap<K, V>();

	@Override
	public int size() {
		return backingMap.size();
	}

	@Override
	public boolean isEmpty() {
		return backingMap.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return backingMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return backingMap.containsValue(value);
	}

	@Override
	public V get(Object key) {
		return backingMap.get(key);
	}

	@Override
	public Set<K> keySet() {
		return backingMap.keySet();
	}

	@Override
	public Collection<V> values() {
		return backingMap.values();
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return backingMap.entrySet();
	}

	@Override
	public boolean equals(Object o) {
		return backingMap.equals(o);
	}

	@Override
	public int hashCode() {
		return backingMap.hashCode();
	}
	
	/** Lock to execute only one of both {@link #writeLock} or {@link #readLock}. */
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(false);
	
	/** WriteLock of {@link #rwLock} */
	private final Lock writeLock = rwLock.writeLock();
	
	/** ReadLock of {@link #rwLock} */
	private final Lock readLock = rwLock.readLock();
	
	/**
	 * Constructor. Initializes {@link #backingMap} to a new {@link ConcurrentHashMap}.
	 */
	public ConcurrentReHashMap() {
		super();
	}

	@Override
	public void reHash() {
		// Acquiring the write lock waits until every mutator holding the read lock has left, and
		// it blocks new mutators. The copy therefore sees a map that no thread is changing.
		writeLock.lock();
		try {
			// The copy constructor builds a new table sized for the current contents. Assigning it
			// to the volatile field makes it visible to the lock-free readers.
			backingMap = new ConcurrentHashMap<K, V>(backingMap);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		// The read lock is shared with other mutators and only keeps reHash out. ConcurrentHashMap
		// itself handles concurrent updates between writers.
		readLock.lock();
		try {
			backingMap.putAll(map);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public V put(K key, V value) {
		readLock.lock();
		try {
			return backingMap.put(key, value);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public V remove(Object key) {
		readLock.lock();
		try {
			return backingMap.remove(key);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public void clear() {
		readLock.lock();
		try {
			// Clearing also runs under the read lock, so it cannot interleave with the copy in
			// reHash.
			backingMap.clear();
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public V putIfAbsent(K key, V value) {
		readLock.lock();
		try {
			return backingMap.putIfAbsent(key, value);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public boolean remove(Object key, Object value) {
		readLock.lock();
		try {
			return backingMap.remove(key, value);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue) {
		readLock.lock();
		try {
			return backingMap.replace(key, oldValue, newValue);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public V replace(K key, V value) {
		readLock.lock();
		try {
			return backingMap.replace(key, value);
		} finally {
			readLock.unlock();
		}
	}

		
}
