package com.dynatrace.diagnostics.util.modern;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of a map that uses weak references to store the values. As soon as a value is no longer
 * strongly-reachable, the mapping is automatically removed.
 * This is achieved by this class within calls of put(), getKey(), getValue(), containsKey(), containsValue(), keySet(),
 * size(), clear()
 * <p/>
 * Differences to WeakHashMap
 * <p/>
 * This map needs two inner maps: one for mapping Keys to Entries (keyValueMap) and another for mapping
 * Entries to Keys (valueKeyMap). The reason is that cancelations of weak references only give access to the
 * pointed-to object and not to the entire signature. WeakHashMap only has keys as weak references, so the internal
 * WeakReference gives access to the entire entry; thus only one one inner map is needed.
 *
 * @param <Key>   the type of the map keys
 * @param <Value> the type of the map values
 */
public class WeakBidirectionalMap<Key, Value> implements Map<Key, Value> {
	/**
	 * The queue containing cancelation notifications when values are no longer needed, i.e., no longer
	 * strongly-reachable
	 */
	private final ReferenceQueue<Value> queue;

	/**
	 * Maps keys to weak references of their values. If a value gets cancelled, the corresponding entry in this map
	 * needs to be removed.
	 */
	protected final Map<Key, Entry<Key, Value>> keyValueMap;

	/**
	 * Maps each entry back to its key. Lookups by value use Entry.equals and Entry.hashCode, which
	 * follow the referent, so a plain value finds its stored weak entry.
	 */
	protected final Map<Entry<Key, Value>, Key> valueKeyMap;

	public WeakBidirectionalMap(final Map<Key, Entry<Key, Value>> aKeyValueMap,
								final Map<Entry<Key, Value>, Key> aValueKeyMap) {
		keyValueMap = aKeyValueMap;
		valueKeyMap = aValueKeyMap;
		queue = new ReferenceQueue<Value>();
	}

	public WeakBidirectionalMap() {
		this(new HashMap<Key, Entry<Key, Value>>(), new HashMap<Entry<Key, Value>, Key>());
	}

	/**
	 * Stores the given key-value pair, using weak references.
	 *
	 * @param aKey   the key of the key-value pair
	 * @param aValue the value of the key-value pair
	 */
	public Value put(final Key aKey, final Value aValue) {
		checkQueue();
		// The entry is registered with the queue so that, once the value is collected, checkQueue
		// can drop both mappings.
		final Entry<Key, Value> valueEntry = new Entry<Key, Value>(aKey, aValue, queue);
		final Entry<Key, Value> oldEntry = keyValueMap.put(aKey, valueEntry);
		if (oldEntry != null) {
			valueKeyMap.remove(oldEntry);
		}
		valueKeyMap.put(valueEntry, aKey);
		return (oldEntry == null) ? null : oldEntry.get();
	}

	/**
	 * Returns the key corresponding to the given value.
	 *
	 * @param aValue the value to search for
	 *
	 * @return the key corresponding to the value aValue, or null if aValue doesn't exist in the map
	 */
	public Key getKey(final Value aValue) {
		checkQueue();
		// This probe entry is not registered with the queue and is never stored. It matches a
		// stored entry whose value is equal by equals().
		final Entry<Key, Value> entry = new Entry<Key, Value>(aValue);
		return valueKeyMap.get(entry);
	}

	/**
	 * Returns the value corresponding to the given key.
	 *
	 * @param aKey the key to search for
	 *
	 * @return the value corresponding to the key aKey, or null if aKey doesn't exist in the map
	 */
	public Value getValue(final Key aKey) {
		checkQueue();
		final Entry<Key, Value> vEntry = keyValueMap.get(aKey);
		if (vEntry == null) {
			return null;
		}
		return vEntry.get();
	}

	/**
	 * Checks the queue of automatic cancelations. These cancelations of values in the weak references indicate
	 * that the set of strongly accessibly objects from this map has changed and requires removing some entries.
	 */
	private void checkQueue() {
		Entry<Key, Value> entry;
		// poll() does not block. The loop drains every entry that was cleared since the last call.
		while ((entry = (Entry<Key, Value>) queue.poll()) != null) {
			final Key type = entry.getKey();
			if (keyValueMap.get(type) == entry) {
				keyValueMap.remove(type);
			}
			// The removed entry's referent is already cleared, so this lookup depends on the hash
			// code cached at construction.
			valueKeyMap.remove(entry);
		}
	}

	/**
	 * Returns a set of all non-garbage-collected keys from this map
	 *
	 * @return a set of all non-garbage-collected keys from this map
	 */
	public Set<Key> keySet() {
		checkQueue();
		// Returns the inner map's key set itself, not a copy.
		return keyValueMap.keySet();
	}

	public int size() {
		checkQueue();
		return keyValueMap.size();
	}

	public void clear() {
		checkQueue();
		keyValueMap.clear();
		valueKeyMap.clear();
	}

	/**
	 * A weak reference to a value.
	 */
	public static class Entry<K, V> extends WeakReference<V> {
		private K key;

		/**
		 * 0 means "not computed yet". A value whose hash code really is 0 is recomputed on each
		 * call, and the result is the same.
		 */
		private int hashCode = 0;

		Entry(V value) {
			super(value);

			// cache hashcode
			hashCode();
		}

		public Entry(K aKey, V value, ReferenceQueue<V> aQueue) {
			super(value, aQueue);
			key = aKey;

			// cache hashcode
			hashCode();
		}

		public K getKey() {
			return key;
		}

		@Override
		public int hashCode() {
			// cache hash code
			if (hashCode == 0) {
				V value = get();
				if (value != null) {
					hashCode = value.hashCode();
				}
			}
			return hashCode;
		}

		@Override
		public boolean equals(Object aObject) {
			// Two cleared entries are equal to each other. A live entry compares its value using
			// the other object's equals.
			final V value = get();
			if (value == aObject) {
				return true;
			} else if (value == null) {
				if (aObject instanceof Entry) {
					final Entry ee = (Entry) aObject;
					return (ee.get() == null);
				}
				return false;
			} else {
				return aObject.equals(value);
			}
		}

		@Override
		public String toString() {
			V entry = get();
			if (entry == null) {
				return "<empty>";
			}

			return entry.toString();
		}
	}

	public boolean containsKey(final Object key) {
		checkQueue();
		return keyValueMap.containsKey(key);
	}

	public boolean containsValue(final Object value) {
		checkQueue();
		// The plain value is wrapped so that keyValueMap's stored entries are compared through
		// Entry.equals.
		final Entry<Key, Value> entry = new Entry<Key, Value>((Value) value);
		return keyValueMap.containsValue(entry);
	}

	public Map<Key, Value> keyValueMap() {
		// Capacity size() with load factor 1.0 holds every live mapping without resizing. size()
		// also drains the queue first.
		Map<Key, Value> copy = new HashMap<Key, Value>(size(), 1.0f);
		// Entries whose value was collected but not yet polled return null from get() and are
		// skipped.
		for (Entry<Key, Value> mapEntry : valueKeyMap.keySet()) {
			final Key key = mapEntry.getKey();
			final Value value = mapEntry.get();
			if (key != null && value != null) {
				copy.put(key, value);
			}
		}
		return copy;
	}

	public Map<Value, Key> valueKeyMap() {
		Map<Value, Key> copy = new HashMap<Value, Key>(size(), 1.0f);
		for (Entry<Key, Value> mapEntry : valueKeyMap.keySet()) {
			final Key key = mapEntry.getKey();
			final Value value = mapEntry.get();
			if (key != null && value != null) {
				copy.put(value, key);
			}
		}
		return copy;
	}

	public Set<java.util.Map.Entry<Key, Value>> entrySet() {
		// Always throws. Use keyValueMap() or valueKeyMap() for a copied view of the mappings.
		throw new RuntimeException("Operation not supported due to inefficiency.");
	}

	public Value get(Object key) {
		return getValue((Key) key);
	}

	public boolean isEmpty() {
		return (size() == 0);
	}

	public void putAll(Map<? extends Key, ? extends Value> t) {
		for (Map.Entry<? extends Key, ? extends Value> entry : t.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	public Value remove(Object key) {
		// The queue is not drained here.
		Entry<Key, Value> oldEntry = keyValueMap.remove(key);
		valueKeyMap.remove(oldEntry);
		return (oldEntry == null) ? null : oldEntry.get();
	}

	public Collection<Value> values() {
		throw new RuntimeException("Operation not supported due to inefficiency.");
	}
}
