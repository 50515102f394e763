package com.dynatrace.diagnostics.util.collections;

/**
 * A {@link Stack} created with room for the given number of elements.
 */
public class UnsynchronizedStack<T> extends Stack<T> {

	private static final long serialVersionUID = 1L;

	public UnsynchronizedStack(int initialCapacity) {
		super();
		ensureCapacity(initialCapacity);
	}
}
