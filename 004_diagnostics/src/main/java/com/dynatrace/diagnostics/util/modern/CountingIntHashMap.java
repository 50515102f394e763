/*
 * Counts how many times each int key was put. A key's Entry keeps the newest value and a count,
 * and remove drops the key only when that count falls to zero. values walks the underlying map and
 * yields each key's newest value once.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.Iterator;

public class CountingIntHashMap<T> {

	private final IntHashMap<Entry<T>> map;

	private final static class Entry<T> {
		T value;
		int count = 1;

		Entry(T value) {
			this.value = value;
		}
	}

	/**
	 * Total of puts minus successful removes, not the number of distinct keys.
	 */
	private int size = 0;
	
	public CountingIntHashMap() {
		this.map = new IntHashMap<Entry<T>>();
	}

	public CountingIntHashMap(int initialCapacity) {
		this.map = new IntHashMap<Entry<T>>(initialCapacity);
	}

	public int size() {
		return size;
	}

	public T get(int key) {
		Entry<T> entry = map.get(key);
		if (entry == null) {
			return null;
		}
		return entry.value;
	}
	
	public void clear() {
		map.clear();
		size = 0;
	}
	
	public void put(int key, T value){
		Entry<T> entry = map.get(key);
		if (entry != null) {
			entry.value = value; 
			entry.count++;
		} else {
			map.put(key, new Entry<T>(value));
		}
		// Grows on every put, even for a repeated key: two puts to key 7 give a size of 2 but only
		// one entry.
		size++;
	}
	
	public boolean remove(int key) {
		Entry<T> entry = map.get(key);
		if (entry != null) {
			size--;
			// Returns true only when this remove took out the last put for the key; earlier
			// removes just decrement.
			if (--entry.count == 0) {
				map.remove(key);
				return true;
			}
		}
		return false;
	}
	
    private static class MyIterator<T> implements Iterator<T> {
    	
    	private final Iterator<IntHashMap.Entry<Entry<T>>> iterator;
    	
		public MyIterator(Iterator<IntHashMap.Entry<Entry<T>>> iterator) {
			this.iterator = iterator;
		}
    	
		public boolean hasNext() {
			return iterator.hasNext();
		}

		public T next() {
			return iterator.next().getValue().value;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
    }
	
	public Iterable<T> values(){
		return new Iterable<T>(){
			public Iterator<T> iterator() {
				return new MyIterator<T>(map.entryIterator());
			}
		};
	}
	
}
