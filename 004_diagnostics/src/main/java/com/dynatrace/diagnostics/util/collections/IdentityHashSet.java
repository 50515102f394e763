/*
 * Keeps elements as keys of an IdentityHashMap with Boolean.TRUE as value, so two equal but
 * distinct objects are both kept.
 */
package com.dynatrace.diagnostics.util.collections;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A set that compares its elements by identity (==) instead of equals.
 */
public class IdentityHashSet<E> extends AbstractSet<E> {

	private final IdentityHashMap<E, Boolean> map;

	public IdentityHashSet() {
		map = new IdentityHashMap<E, Boolean>();
	}

	public IdentityHashSet(int expectedMaxSize) {
		map = new IdentityHashMap<E, Boolean>(expectedMaxSize);
	}

	@Override
	public boolean add(E e) {
		// put returns null only when the key was absent, since every stored value is TRUE, so this
		// reports whether the element was new.
		return map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean contains(Object o) {
		return map.containsKey(o);
	}

	@Override
	public boolean remove(Object o) {
		return map.remove(o) != null;
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Iterator<E> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}
}
