package com.dynatrace.diagnostics.util.modern;

/**
 * A buffer of bounded size: once full, each put overwrites the oldest element.
 * Iteration runs from the oldest to the newest element.
 */
public interface RingBufferInterface<E> extends Iterable<E> {

	/**
	 * Adds an element.
	 *
	 * @return the element that was overwritten, or null if the buffer was not full
	 */
	E put(E element);

	/**
	 * Removes all elements.
	 */
	void clear();
}
