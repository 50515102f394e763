package com.dynatrace.diagnostics.util.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the greatest elements (by a comparator) of all added ones, at most a given number, greatest
 * first. An element equal to kept ones goes behind them, and when the list is full it is kept only if
 * it is greater than the smallest kept element.
 */
public class TopXList<T> implements Iterable<T> {

	private final int maxSize;
	private final Comparator<? super T> comparator;
	private final ArrayList<T> elements;

	public TopXList(int maxSize, Comparator<? super T> comparator) {
		this.maxSize = maxSize;
		this.comparator = comparator;
		this.elements = new ArrayList<T>(Math.min(maxSize, 1024) + 1);
	}

	/**
	 * @return whether the element was kept
	 */
	public boolean add(T element) {
		if (maxSize <= 0) {
			return false;
		}
		if (elements.size() >= maxSize && comparator.compare(element, elements.get(elements.size() - 1)) <= 0) {
			return false;
		}
		// first position whose element is smaller than the new one
		int low = 0;
		int high = elements.size();
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (comparator.compare(elements.get(mid), element) >= 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		elements.add(low, element);
		if (elements.size() > maxSize) {
			elements.remove(elements.size() - 1);
		}
		return true;
	}

	public int size() {
		return elements.size();
	}

	/**
	 * @return the kept elements at the positions from (inclusive) to to (exclusive), as far as they
	 *         exist; a copy
	 */
	public List<T> subList(int from, int to) {
		int end = Math.min(to, elements.size());
		if (from >= end) {
			return new ArrayList<T>(0);
		}
		return new ArrayList<T>(elements.subList(from, end));
	}

	/**
	 * @return all kept elements, greatest first
	 */
	public List<T> getAll() {
		return Collections.unmodifiableList(elements);
	}

	@Override
	public Iterator<T> iterator() {
		return getAll().iterator();
	}
}
