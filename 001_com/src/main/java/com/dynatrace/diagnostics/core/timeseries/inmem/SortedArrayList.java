package com.dynatrace.diagnostics.core.timeseries.inmem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * Sorted variant of ArrayList
 * Make sure elements T implement Comparable<T> prior adding using insertSorted 
 * 
 * @param <T>
 */
class SortedArrayList<T extends Object> extends ArrayList<T> {
	
	/**
	 * Appends, then swaps back past larger elements, so equal elements keep insertion order.
	 * Returns the final index. The cast fails only after the value is added.
	 */
	public int insertSorted(T value) {
		
		add(value);
		Comparable<T> cmp = (Comparable<T>)value;
		int atIndex = size() - 1;
		
		for (int i = size() - 1; i > 0 && cmp.compareTo(get(i - 1)) < 0; i--) {
			Collections.swap(this, i, i - 1);
			atIndex = (i - 1);
		}		
		
		return atIndex;		
	}
}
