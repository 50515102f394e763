package com.dynatrace.diagnostics.util.modern;

import java.util.Iterator;

/**
 * Hash map implementation with {@code long} keys. If multiple values are added for the same key the newest will be displayed.
 * The oldest value will only show up again after each added value was removed. 
 *
 * @param <T> type of the value mapped to the long key
 */
public class CountingLongHashMap<T> {

	private final LongHashMap<Entry<T>> map;

	private final static class Entry<T> {
		T value;
		int count = 1;

		Entry(T value) {
			this.value = value;
		}
	}

	/**
	 * Every put adds one and every remove of a present key subtracts one, so this is not the
	 * number of distinct keys.
	 */
	private int size = 0;
	
	/**
	 * Creates a new instance of the map.
	 * The default initial capacity for the map is used.
	 */
	public CountingLongHashMap() {
		this.map = new LongHashMap<Entry<T>>();
	}

	/**
	 * Creates a new instance of the map, pre-allocation the structure memory with the specified initial capacity.
	 * @param initialCapacity the initial capacity of the map
	 */
	public CountingLongHashMap(int initialCapacity) {
		this.map = new LongHashMap<Entry<T>>(initialCapacity);
	}

	/**
	 * @return the number of entries in the map
	 */
	public int size() {
		return size;
	}

	/**
	 * Retrieves the newest value for the given key. If key was not found, {@code null} is returned
	 * 
	 * @param key the key to look up
	 * @return value for the given key, {@code null} if there is no such value
	 */
	public T get(long key) {
		Entry<T> entry = map.get(key);
		if (entry == null) {
			return null;
		}
		return entry.value;
	}
	
	/**
	 * Clears the map and remove all entries.
	 */
	public void clear() {
		map.clear();
		size = 0;
	}
	
	/**
	 * Adds the passed value for the given key to the map.
	 * If a value for that key exists the value will overwrite the existing one but will show up once again if removed.
	 * 
	 * @param key the key to add for
	 * @param value the value to add for
	 */
	public void put(long key, T value){
		// The stored value is replaced, so get returns the latest value put until the count
		// reaches zero. Example: put(k, a) then put(k, b) gives size 2, count 2, and get returns
		// b.
		Entry<T> entry = map.get(key);
		if (entry != null) {
			entry.value = value; 
			entry.count++;
		} else {
			map.put(key, new Entry<T>(value));
		}
		size++;
	}
	
	/**
	 * Removes the newest value for the given key.
	 * Oldest will show up once every value added for that key has been removed.
	 * 
	 * @param key the key of the value to remove.
	 * @return {@code true} if the entry was removed, {@code false} if no such key was found or there is still a value which was added earlier
	 */
	public boolean remove(long key) {
		Entry<T> entry = map.get(key);
		if (entry != null) {
			size--;
			// Continuing the example, the first remove returns false, size becomes 1 and get still
			// returns b. The second remove returns true, and get then returns null.
			if (--entry.count == 0) {
				map.remove(key);
				return true;
			}
		}
		return false;
	}
	
	private static class MyIterator<T> implements Iterator<T> {
    	
    	private final Iterator<LongHashMap.Entry<Entry<T>>> iterator;
    	
		public MyIterator(Iterator<LongHashMap.Entry<Entry<T>>> iterator) {
			this.iterator = iterator;
		}

    	
		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public T next() {
			return iterator.next().getValue().value;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
    }
	
	/**
	 * @return an {@link Iterable} for iterating over all values in the map.
	 */
	public Iterable<T> values(){
		// Iterates once per key, not once per count, and removal through the iterator is
		// unsupported.
		return new Iterable<T>(){
			@Override
			public Iterator<T> iterator() {
				return new MyIterator<T>(map.entryIterator());
			}
		};
	}
	
}
