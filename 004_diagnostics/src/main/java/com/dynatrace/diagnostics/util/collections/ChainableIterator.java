package com.dynatrace.diagnostics.util.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks several iterators one after the other; more can be chained while walking. Null iterators are
 * skipped. {@link #remove()} removes through the iterator that gave the last element.
 */
public class ChainableIterator<T> implements Iterator<T> {

	private final List<Iterator<?>> iterators = new ArrayList<Iterator<?>>();
	private int index;
	private Iterator<?> last;

	public ChainableIterator(Iterator<?>... iterators) {
		addIterators(iterators);
	}

	/**
	 * Chains the given iterators behind the ones already held.
	 */
	public void addIterators(Iterator<?>... iterators) {
		this.iterators.addAll(Arrays.asList(iterators));
	}

	@Override
	public boolean hasNext() {
		while (index < iterators.size()) {
			Iterator<?> current = iterators.get(index);
			if (current != null && current.hasNext()) {
				return true;
			}
			index++;
		}
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		last = iterators.get(index);
		return (T) last.next();
	}

	@Override
	public void remove() {
		if (last == null) {
			throw new IllegalStateException();
		}
		last.remove();
	}
}
