/*
 * Readers call get, size, values and the iterators on whichever IntHashMap the volatile field
 * holds at that moment, without taking a lock. Writers in put, remove and clear hold the object's
 * monitor and replace the field with a new map.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.Collection;
import java.util.Iterator;

/**
 * Reads go to the current map without locking; writes replace it with a modified copy.
 */
public class CopyOnWriteIntHashMap<T> implements PrimitiveHashMap<T> {

	volatile IntHashMap<T> map;
	
	public CopyOnWriteIntHashMap() {
		map = new IntHashMap<T>();
	}
	
	public CopyOnWriteIntHashMap(int initialCapacity) {
		map = new IntHashMap<T>(initialCapacity);
	}
	
	public CopyOnWriteIntHashMap(int initialCapacity, float loadFactor) {
		map = new IntHashMap<T>(initialCapacity, loadFactor);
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
	public T get(int key) {
		return map.get(key);
	}
	
	@Override
	public T put(int key, T value) {
		T val;
		synchronized (this) {
			// The change is made on the result of clone(), and the field is switched only
			// afterwards. The lock makes writers take turns, so two concurrent puts cannot both
			// clone the same map and drop one of the changes.
			IntHashMap<T> tmp = map.clone();
			
			val = tmp.put(key, value);
			
			map = tmp;
		}
		
		return val;
	}
	
	@Override
	public T remove(int key) {
		T val;
		synchronized (this) {
			IntHashMap<T> tmp = map.clone();
			
			val = tmp.remove(key);
			
			map = tmp;
		}
		
		return val;
	}
	
	@Override
	public Collection<T> values() {
		return map.values();
	}
	
	@Override
	public Collection<IntHashMap.Entry<T>> entries() {
		return map.entries();
	}
	
	@Override
	public Iterator<IntHashMap.Entry<T>> entryIterator() {
		return map.entryIterator();
	}
	
	@Override
	public void clear() {
		synchronized (this) {
			// Old map objects that readers or iterators still hold are not emptied.
			this.map = new IntHashMap<T>();
		}		
	}
	

}
