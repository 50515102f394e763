/*
 * Keeps entries in two parallel arrays, where index i of keys pairs with index i of values and
 * only slots below size are used. Each lookup, put and remove goes through indexOf, a linear scan
 * with Objects.equals, so cost grows with the number of entries. removeAt keeps the entries
 * contiguous and in insertion order. The entrySet view and its iterator read and change the same
 * arrays.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * A map for few entries: keys and values stand in two arrays, in insertion order, and are looked up
 * one by one. Null keys and values are allowed.
 */
public class MiniMap<K, V> extends AbstractMap<K, V> {

	private Object[] keys;
	private Object[] values;
	private int size;

	public MiniMap() {
		this(4);
	}

	public MiniMap(int initialCapacity) {
		keys = new Object[initialCapacity];
		values = new Object[initialCapacity];
	}

	public MiniMap(Map<? extends K, ? extends V> map) {
		// The source map's size is the start capacity; 0 is fine because put grows the arrays to
		// at least 4.
		this(map.size());
		putAll(map);
	}

	private int indexOf(Object key) {
		for (int i = 0; i < size; i++) {
			if (Objects.equals(keys[i], key)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean containsKey(Object key) {
		return indexOf(key) >= 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V get(Object key) {
		int i = indexOf(key);
		// Gives null for an absent key and for a key mapped to null alike; containsKey separates
		// them.
		return i < 0 ? null : (V) values[i];
	}

	@Override
	@SuppressWarnings("unchecked")
	public V put(K key, V value) {
		int i = indexOf(key);
		if (i >= 0) {
			V old = (V) values[i];
			values[i] = value;
			return old;
		}
		if (size == keys.length) {
			// Math.max covers a capacity of 0, where doubling would stay 0: capacities go 0, 4, 8,
			// 16.
			int newLength = Math.max(4, size * 2);
			keys = Arrays.copyOf(keys, newLength);
			values = Arrays.copyOf(values, newLength);
		}
		keys[size] = key;
		values[size] = value;
		size++;
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V remove(Object key) {
		int i = indexOf(key);
		if (i < 0) {
			return null;
		}
		V old = (V) values[i];
		removeAt(i);
		return old;
	}

	private void removeAt(int i) {
		// Number of entries after i; for example size 5 and i = 1 shift 3 entries one slot left.
		int moved = size - i - 1;
		System.arraycopy(keys, i + 1, keys, i, moved);
		System.arraycopy(values, i + 1, values, i, moved);
		size--;
		// The freed last slot is cleared so the arrays hold no reference to the removed key or
		// value.
		keys[size] = null;
		values[size] = null;
	}

	@Override
	public void clear() {
		Arrays.fill(keys, 0, size, null);
		Arrays.fill(values, 0, size, null);
		size = 0;
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {

			@Override
			public int size() {
				return size;
			}

			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				return new Iterator<Map.Entry<K, V>>() {

					private int next;
					private boolean canRemove;

					@Override
					public boolean hasNext() {
						return next < size;
					}

					@Override
					@SuppressWarnings("unchecked")
					public Map.Entry<K, V> next() {
						if (next >= size) {
							throw new NoSuchElementException();
						}
						final int i = next++;
						canRemove = true;
						return new SimpleEntry<K, V>((K) keys[i], (V) values[i]) {

							private static final long serialVersionUID = 1L;

							@Override
							public V setValue(V value) {
								// Writes through to values at the index captured when the entry
								// was returned, besides updating the entry's own copy.
								values[i] = value;
								return super.setValue(value);
							}
						};
					}

					@Override
					public void remove() {
						if (!canRemove) {
							throw new IllegalStateException();
						}
						canRemove = false;
						// Steps next back because the following entry has shifted into the removed
						// slot and would otherwise be skipped.
						removeAt(--next);
					}
				};
			}
		};
	}
}
