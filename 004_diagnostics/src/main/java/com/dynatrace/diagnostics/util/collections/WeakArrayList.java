package com.dynatrace.diagnostics.util.collections;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;

/**
 * A list that holds its elements through weak references; an element that was garbage collected
 * reads as null.
 */
public class WeakArrayList<E> extends AbstractList<E> {

	private final ArrayList<WeakReference<E>> refs;

	public WeakArrayList() {
		refs = new ArrayList<WeakReference<E>>();
	}

	public WeakArrayList(int initialCapacity) {
		refs = new ArrayList<WeakReference<E>>(initialCapacity);
	}

	/**
	 * Drops the slots whose elements were garbage collected.
	 */
	public void cleanup() {
		if (refs.removeIf(ref -> ref.get() == null)) {
			modCount++;
		}
	}

	@Override
	public E get(int index) {
		return refs.get(index).get();
	}

	@Override
	public E set(int index, E element) {
		return refs.set(index, new WeakReference<E>(element)).get();
	}

	@Override
	public void add(int index, E element) {
		refs.add(index, new WeakReference<E>(element));
		modCount++;
	}

	@Override
	public E remove(int index) {
		modCount++;
		return refs.remove(index).get();
	}

	@Override
	public int size() {
		return refs.size();
	}
}
