/*
 * A map contract keyed by primitive int values that exposes its entries as IntHashMap.Entry
 * objects through a collection or an iterator.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.Collection;
import java.util.Iterator;

public interface PrimitiveHashMap<T> {

	public int size();

	public boolean isEmpty();

	public T get(int key);

	public T put(int key, T value);

	public T remove(int key);

	public Collection<T> values();

	public Collection<IntHashMap.Entry<T>> entries();

	public Iterator<IntHashMap.Entry<T>> entryIterator();

	public void clear();

}
