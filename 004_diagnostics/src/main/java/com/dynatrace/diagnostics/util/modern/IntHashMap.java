/*
 * Stores values under int keys in an array of singly linked buckets, picking a bucket by the
 * remainder of a mixed key, so keys are never boxed. put, remove and clear bump a modification
 * counter that iterators check to fail fast. Once the entry count reaches the threshold, put grows
 * the table. No method is synchronized, so threads that share a map must lock it themselves.
 */
package com.dynatrace.diagnostics.util.modern;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Hash map keyed by primitive int (chained buckets), so keys are not boxed.
 */
public class IntHashMap<T> implements PrimitiveHashMap<T>, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_CAPACITY = 16;
	private static final float DEFAULT_LOAD_FACTOR = 0.75f;

	/**
	 * One key/value pair of the map.
	 */
	public static class Entry<T> implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * The key never changes after insertion, which keeps each entry in the bucket its key
		 * hashes to.
		 */
		final int key;
		T value;
		Entry<T> next;

		Entry(int key, T value, Entry<T> next) {
			this.key = key;
			this.value = value;
			this.next = next;
		}

		public int getKey() {
			return key;
		}

		public T getValue() {
			return value;
		}

		public T setValue(T value) {
			T old = this.value;
			this.value = value;
			return old;
		}

		@Override
		public String toString() {
			return key + "=" + value;
		}
	}

	/**
	 * Always at least one slot long, because indexFor divides by its length.
	 */
	private Entry<T>[] table;
	private int size;
	/**
	 * The size at which put grows the table: capacity times loadFactor, rounded down.
	 */
	private int threshold;
	private final float loadFactor;
	/**
	 * Being transient, it restarts at zero after deserialisation; only live iterators compare it.
	 */
	private transient int modCount;

	public IntHashMap() {
		this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
	}

	public IntHashMap(int initialCapacity) {
		this(initialCapacity, DEFAULT_LOAD_FACTOR);
	}

	@SuppressWarnings("unchecked")
	public IntHashMap(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("Illegal capacity: " + initialCapacity);
		}
		if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
			throw new IllegalArgumentException("Illegal load factor: " + loadFactor);
		}
		this.loadFactor = loadFactor;
		// A requested capacity of 0 becomes 1, so the remainder in indexFor never divides by zero.
		int capacity = Math.max(1, initialCapacity);
		table = new Entry[capacity];
		threshold = (int) (capacity * loadFactor);
	}

	private int indexFor(int key, int length) {
		// Folds the high 16 bits into the low ones, then clears the sign bit so the index is never
		// negative. Example: key 17 with length 16 gives 17 % 16 = 1. Key -1 gives h = 0xFFFF0000,
		// masked to 0x7FFF0000, and 0x7FFF0000 % 16 = 0.
		int h = key ^ (key >>> 16);
		return (h & 0x7FFFFFFF) % length;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public T get(int key) {
		for (Entry<T> e = table[indexFor(key, table.length)]; e != null; e = e.next) {
			if (e.key == key) {
				return e.value;
			}
		}
		return null;
	}

	public boolean containsKey(int key) {
		for (Entry<T> e = table[indexFor(key, table.length)]; e != null; e = e.next) {
			if (e.key == key) {
				return true;
			}
		}
		return false;
	}

	@Override
	public T put(int key, T value) {
		int index = indexFor(key, table.length);
		for (Entry<T> e = table[index]; e != null; e = e.next) {
			// Replacing the value of an existing key changes neither size nor modCount, so open
			// iterators keep going.
			if (e.key == key) {
				return e.setValue(value);
			}
		}
		modCount++;
		table[index] = new Entry<T>(key, value, table[index]);
		// The post-increment compares the old size. With the defaults (16 slots, threshold 12),
		// the 13th new key sees 12 >= 12 and triggers a rehash.
		if (size++ >= threshold) {
			rehash();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void rehash() {
		Entry<T>[] old = table;
		// Growth is length * 2 + 1: 16 becomes 33, and the new threshold is (int)(33 * 0.75) = 24.
		// A remainder instead of a bit mask lets odd lengths work.
		Entry<T>[] newTable = new Entry[old.length * 2 + 1];
		for (Entry<T> bucket : old) {
			Entry<T> e = bucket;
			while (e != null) {
				Entry<T> next = e.next;
				int index = indexFor(e.key, newTable.length);
				// Entries are relinked, not copied, so references handed out earlier stay valid;
				// order within a bucket may change.
				e.next = newTable[index];
				newTable[index] = e;
				e = next;
			}
		}
		table = newTable;
		threshold = (int) (newTable.length * loadFactor);
	}

	@Override
	public T remove(int key) {
		int index = indexFor(key, table.length);
		Entry<T> prev = null;
		for (Entry<T> e = table[index]; e != null; prev = e, e = e.next) {
			if (e.key == key) {
				if (prev == null) {
					table[index] = e.next;
				} else {
					prev.next = e.next;
				}
				modCount++;
				size--;
				return e.value;
			}
		}
		return null;
	}

	@Override
	public void clear() {
		modCount++;
		// The table keeps its grown length; clearing never shrinks capacity.
		for (int i = 0; i < table.length; i++) {
			table[i] = null;
		}
		size = 0;
	}

	/**
	 * @return the keys, in no particular order
	 */
	public int[] keys() {
		// The array is sized from size, which must equal the number of chained entries or the loop
		// overruns.
		int[] keys = new int[size];
		int i = 0;
		for (Entry<T> bucket : table) {
			for (Entry<T> e = bucket; e != null; e = e.next) {
				keys[i++] = e.key;
			}
		}
		return keys;
	}

	@Override
	public Collection<T> values() {
		ArrayList<T> values = new ArrayList<T>(size);
		for (Entry<T> bucket : table) {
			for (Entry<T> e = bucket; e != null; e = e.next) {
				values.add(e.value);
			}
		}
		return values;
	}

	@Override
	public Collection<Entry<T>> entries() {
		return new AbstractCollection<Entry<T>>() {
			@Override
			public Iterator<Entry<T>> iterator() {
				return entryIterator();
			}

			@Override
			public int size() {
				return size;
			}
		};
	}

	/**
	 * Iterates over the entries; its remove() removes the current entry from the map.
	 */
	@Override
	public Iterator<Entry<T>> entryIterator() {
		return new Iterator<Entry<T>>() {
			// The fields initialise in declaration order, so index is -1 before advance runs and
			// the scan starts at bucket 0.
			private int index = -1;
			private Entry<T> next = advance(null);
			private Entry<T> current;
			private int expectedModCount = modCount;

			private Entry<T> advance(Entry<T> e) {
				// Finishes the current chain first, then moves on to the next non-empty bucket.
				if (e != null && e.next != null) {
					return e.next;
				}
				while (++index < table.length) {
					if (table[index] != null) {
						return table[index];
					}
				}
				return null;
			}

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public Entry<T> next() {
				// The concurrent-modification check runs only in next(); hasNext() never throws.
				if (modCount != expectedModCount) {
					throw new ConcurrentModificationException();
				}
				if (next == null) {
					throw new NoSuchElementException();
				}
				current = next;
				next = advance(next);
				return current;
			}

			@Override
			public void remove() {
				if (current == null) {
					throw new IllegalStateException();
				}
				// Removing through the map bumps modCount, so the expected count is synced again.
				// next was already computed and stays linked.
				IntHashMap.this.remove(current.key);
				// Clearing current makes a second remove() without next() throw
				// IllegalStateException.
				current = null;
				expectedModCount = modCount;
			}
		};
	}

	@Override
	@SuppressWarnings("unchecked")
	public IntHashMap<T> clone() {
		IntHashMap<T> copy;
		try {
			copy = (IntHashMap<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
		// super.clone shares the table, so each chain is rebuilt with new Entry objects (values
		// stay shared). Each chain comes out in reversed order.
		copy.table = new Entry[table.length];
		for (int i = 0; i < table.length; i++) {
			for (Entry<T> e = table[i]; e != null; e = e.next) {
				copy.table[i] = new Entry<T>(e.key, e.value, copy.table[i]);
			}
		}
		copy.modCount = 0;
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		Iterator<Entry<T>> it = entryIterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.append('}').toString();
	}
}
