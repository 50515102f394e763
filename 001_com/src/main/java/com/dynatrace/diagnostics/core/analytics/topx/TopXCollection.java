/*
 * Bounded collection holding at most capacity elements, kept sorted from largest to smallest so
 * that the smallest is evicted when it is full.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import com.google.common.base.Preconditions;
import com.google.common.collect.ForwardingCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class TopXCollection<E> extends ForwardingCollection<E> {

	private final int capacity;
	private final Comparator<E> comparator;
	private final LinkedList<E> items = new LinkedList<E>();

	public TopXCollection(int capacity, Comparator<E> comparator) {
		Preconditions.checkArgument(capacity > 0);
		this.capacity = capacity;
		// Reversed so that the list stays descending: the head is the largest element and the tail
		// the smallest.
		this.comparator = Collections.<E> reverseOrder(Preconditions.checkNotNull(comparator));
	}

	@Override
	public boolean add(final E item) {
		// When the list is full, an item ranking below the last is rejected; an equal item is
		// inserted and the old last element is dropped.
		if (items.size() == capacity && comparator.compare(item, items.getLast()) > 0) {
			// this item is smaller than any item in the list
			return false;
		}
		if (items.isEmpty()) {
			items.add(item);
			return true;
		}
		// With capacity 3 and list 9,5,2, adding 4 gives insertion point 2, so the list becomes
		// 9,5,4,2 and then 2 is removed.
		int insertionPointIndex = Collections.binarySearch(items, item, comparator);
		if (insertionPointIndex >= 0) {
			items.add(insertionPointIndex, item);
		} else {
			items.add(-(insertionPointIndex + 1), item);
		}
		if (items.size() > capacity) {
			items.removeLast();
		}
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean modified = false;
		for (E element : collection) {
			modified |= add(element);
		}
		return modified;
	}

	@Override
	protected List<E> delegate() {
		return items;
	}
}
