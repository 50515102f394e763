/*
 * Keys each object by its hashCode in a CountingIntHashMap, so objects with the same hash share
 * one slot. Adding the same object twice needs two removes before contains returns false.
 */
package com.dynatrace.diagnostics.util.modern;

public class CountingHashSet<T> {

	private final CountingIntHashMap<T> map = new CountingIntHashMap<T>();
	
	public void add(T t){
		map.put(t.hashCode(), t);
	}
	
	public void remove(T t){
		map.remove(t.hashCode());
	}
	
	public Iterable<T> values(){
		return map.values();
	}
	
	public int size() {
		return map.size();
	}
	
	public boolean contains(T t) {
		return map.get(t.hashCode()) != null;
	}
	
	public void clear() {
		map.clear();
	}
}
