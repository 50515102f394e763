package com.dynatrace.diagnostics.util.modern;

import java.util.concurrent.ConcurrentHashMap;

/**
 * ConcurrentWeakCache implementation for StringCache, wrapping
 * a weak ConcurrentHashMap.
 *
 */
public class ConcurrentWeakCache extends WeakCache<String> implements StringCache {


	/**
	 * Creates a ConcurrentWeakCache with the given capacity.
	 * 
	 * @param initialSize
	 * 		capacity of the underlying ConcurrentHashMap
	 */
	public ConcurrentWeakCache(int initialSize) {
    	super(new ConcurrentHashMap(initialSize));
    }
	
	
	@Override
	public String cache(String value) {
		// Null is returned as is and never reaches the map.
		if (value != null) {
			return add(value);
		}
		return null;
	}
	
}
