/*
 * Backs the set with an IdentityHashMap whose keys are the elements, so equal but distinct objects
 * both stay in it.
 */
package com.dynatrace.diagnostics.browser.util;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A set that tells its elements apart by identity, not by equals.
 */
public class IdentityHashSet<E> extends AbstractSet<E> {

	private final IdentityHashMap<E, Boolean> map = new IdentityHashMap<E, Boolean>();

	@Override
	public boolean add(E e) {
		// put returns null only for a new key, since every stored value is TRUE.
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
	public Iterator<E> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}
}
