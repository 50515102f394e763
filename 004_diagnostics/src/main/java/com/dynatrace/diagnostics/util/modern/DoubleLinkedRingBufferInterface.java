package com.dynatrace.diagnostics.util.modern;

/**
 * This interface describes the methods a double linked ring buffer must implement.
 */
public interface DoubleLinkedRingBufferInterface<E extends ListElementInterface<E>> extends RingBufferInterface<E> {

	/**
	 * Remove a single element from the list. On a good code layout this should be implemented with the
	 * previous reference in mind to achieve O(1).
	 * 
	 * @param e - element to remove
	 * @return true if the element was removed
	 */
	boolean remove(E e);

}
