package com.dynatrace.diagnostics.util.modern;

/**
 * This interface specifies the methods a type must implement to be used a double linked ring buffer.
 * 
 *
 * @param <E> List element type
 */
public interface DoubleLinkedListElementInterface<E> extends ListElementInterface<E> {

	/**
	 * @return the element previous to this one
	 */
	E getPrev();

	/**
	 * @param prev - the element previous to this one
	 */
	void setPrev(E prev);
}
