/*
 * Works like the int version but with short indices: each new distinct item gets the next short
 * from 0, repeats return their first index, null gives -1 and negative indices read back as null.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.HashMap;

public class ObjectCacheShortOffset<T> {
	protected HashMap<T, Short> TIntCache;
	protected HashMap<Short, T> intTCache;

	protected transient short curIndex = 0;

	public ObjectCacheShortOffset() {
		TIntCache = new HashMap<T, Short>();
		intTCache = new HashMap<Short, T>();
	}

	public short put(T item) {
		if (item == null) {
			return -1;
		}
		Short index = TIntCache.get(item);
		if (index == null) {
			TIntCache.put(item, curIndex);
			intTCache.put(curIndex, item);
			index = curIndex++;
		}

		return index;
	}

	public T get(Short index) {
		// allow storing null elements by adding value -1 for null and return null for value <0
		if (index.shortValue() < 0) {
			return null;
		}
		return intTCache.get(index);
	}
}
