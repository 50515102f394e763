/*
 * Keeps at most maxSize elements ordered by a long compare value, largest first, so callers can
 * collect the top entries of a ranking. add inserts each element before the first entry whose
 * value is not greater, trims the tail past maxSize, and stores the last value as threshold. add
 * and wouldBeAdded use that threshold to skip values that cannot enter a full list. iterator
 * yields the elements and entryIterator the entries with their values, both in descending order.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.dominators;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DominatorTopXList<T> implements Iterable<T> {
	
	private int maxSize = 0;
	private long threshold = 0;
	private LinkedList<TopXEntry<T>> entries = null;

	public DominatorTopXList(int maxSize) {
		this.maxSize = maxSize;
		entries = new LinkedList<TopXEntry<T>>();
	}

	public boolean wouldBeAdded(long compareValue) {
		if (compareValue > threshold) {
			return true;
		} else {
			return false;
		}
	}
	
	public int size() {
		return entries.size();
	}
	
	public void add(T element, long compareValue) {
		// only act when compareValue >= threshold or list has empty space
		if (threshold > compareValue && entries.size() >= maxSize) {
			return;
		}
		
		if (entries.size() == 0) {
			// if list empty, just add
			entries.add(new TopXEntry<T>(element, compareValue));
			threshold = compareValue;
		} else {
			// check where it is to be added
			Iterator<TopXEntry<T>> iterator = entries.iterator();
			boolean added = false;
			int index = 0;
			while (iterator.hasNext()) {
				// The list was changed during this iteration, so another call to next would throw
				// ConcurrentModificationException; leaving here avoids that.
				if (added) {
					break;
				}
				TopXEntry<T> entry = iterator.next();
				// Example with maxSize 3 and values 10, 7, 5: adding 6 passes 10 and 7 (index 2)
				// and is inserted before 5, then the trim drops 5 and threshold becomes 6.
				if (entry.compareValue > compareValue) {
					index ++;
				} else {
					// Only the entry at the insertion position is compared, so an element equal to
					// it is not added.
					if (entry.value.equals(element)) {
						// do not add duplicates
						return;
					}
					entries.add(index, new TopXEntry<T>(element, compareValue));
					added = true;
				}
			}
			
			if (!added && entries.size() < maxSize) {
				// if not yet added but still space, add!
				entries.add(index, new TopXEntry<T>(element, compareValue));
			} else {
				// if list longer than maxSize, remove underflow
				if (entries.size() > 0) {
					while (entries.size() > maxSize) {
						entries.removeLast();
					}
				}
			}

			// set threshold to smallest (last element)
			threshold = entries.getLast().compareValue;
		}
	}

	public Iterator<T> iterator() {
		return new ElementIterator<T>(entries);
	}
	
	public Iterator<TopXEntry<T>> entryIterator() {
		return entries.iterator();
	}
	
	private class ElementIterator<R> implements Iterator<R> {
		Iterator<TopXEntry<R>> delegate = null;
		
		public ElementIterator(List<TopXEntry<R>> list) {
			delegate = list.iterator();
		}	
		public boolean hasNext() {
			return delegate.hasNext();
		}
		public R next() {
			return delegate.next().value;
		}
		public void remove() {
			delegate.remove();
		}
	}
	
	public static class TopXEntry<T> {
		private long compareValue;
		private T value;
		
		public TopXEntry(T value, long compareValue) {
			this.value = value;
			this.compareValue = compareValue;
		}
		
		public T getValue() {
			return value;
		}
		
		public long getCompareValue() {
			return compareValue;
		}
	}
}
