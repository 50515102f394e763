/*
 * A HashMap from each key to a list of values, where put_2 appends one value under a key and
 * mergedValues flattens every list into one read-only list.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MultiMap<K,V> extends HashMap<K,List<V>>{
	
	private static final long serialVersionUID = 1L;

	public MultiMap() {}
	
	public MultiMap(int initCapacity) {
		super(initCapacity);
	}
	
	public MultiMap(int initCapacity, float loadFactor) {
		super(initCapacity, loadFactor);
	}
	
	/**
	 * Looks inside each stored list rather than comparing whole lists, so containsValue(2) is true
	 * once put_2("a", 2) has run.
	 */
	@Override
	public boolean containsValue(Object value) {
		
		Collection<List<V>> values = super.values();
		
		Iterator<List<V>> iterator = values.iterator();
		while(iterator.hasNext()) {
			List<V> list = iterator.next();
			if(list.contains(value)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Duplicates are kept, e.g. put_2("a", 1) twice yields [1, 1]; plain put still replaces the
	 * whole list.
	 */
	public List<V> put_2(K key, V value) {
		
		List<V> list = null;
		
		if(containsKey(key)) {
			list = get(key);
			list.add(value);
		}else{
			list = new LinkedList<V>();
			list.add(value);
			put(key, list);
		}
		
		return list;
	}
	
	/**
	 * A fresh snapshot in HashMap iteration order; later map changes do not show in it.
	 */
	public List<V> mergedValues() {
		
		Collection<List<V>> values = values();
		List<V> mergedValues =  new ArrayList<V>();
		
		Iterator<List<V>> iterator = values.iterator();
		while(iterator.hasNext()) {
			mergedValues.addAll(iterator.next());
		}
		
		return Collections.unmodifiableList(mergedValues);
	}
}
