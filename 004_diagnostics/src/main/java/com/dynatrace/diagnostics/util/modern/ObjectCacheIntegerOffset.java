/*
 * Interns objects as consecutive int indices starting at 0 and keeps a forward and a reverse
 * HashMap in step. Equal items share an index: putting a, b, a returns 0, 1, 0. Null maps to -1,
 * and any negative index reads back as null.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.HashMap;

public class ObjectCacheIntegerOffset<T> {
	protected HashMap<T, Integer> TIntCache;
	protected HashMap<Integer, T> intTCache;

	protected transient int curIndex = 0;

	public ObjectCacheIntegerOffset() {
		TIntCache = new HashMap<T, Integer>();
		intTCache = new HashMap<Integer, T>();
	}

	public int put(T item) {
		if (item == null) {
			return -1;
		}
		Integer index = TIntCache.get(item);
		if (index == null) {
			TIntCache.put(item, curIndex);
			intTCache.put(curIndex, item);
			index = curIndex++;
		}

		return index;
	}

	public T get(Integer index) {
		// allow storing null elements by adding value -1 for null and return null for value <0
		if (index.intValue() < 0) {
			return null;
		}
		return intTCache.get(index);
	}
}
