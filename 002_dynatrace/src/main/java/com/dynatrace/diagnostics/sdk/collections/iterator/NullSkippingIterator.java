/*
 * Filters nulls out of a delegate by looking ahead: hasNext pulls elements into the buffer next
 * until one is non-null.
 */
package com.dynatrace.diagnostics.sdk.collections.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the elements of another iterator, leaving out its null elements.
 */
public class NullSkippingIterator<T> implements Iterator<T> {

	private final Iterator<? extends T> delegate;
	private T next;

	public NullSkippingIterator(Iterator<? extends T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean hasNext() {
		while (next == null && delegate.hasNext()) {
			next = delegate.next();
		}
		return next != null;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		T result = next;
		// Clearing the buffer makes the following hasNext fetch a new element instead of handing
		// out this one again.
		next = null;
		return result;
	}
}
