package com.dynatrace.diagnostics.util.modern;

/**
 * Base of the linked ring buffers: holds the first and last element, the number of elements and
 * the maximal number of elements.
 */
public abstract class RingBufferList<E> implements RingBufferInterface<E> {

	/** Capacity of a buffer created without one: no limit. */
	public static final int DEFAULT_MAX_SIZE = Integer.MAX_VALUE;

	protected E first;
	protected E last;
	protected int size;
	private int maxSize;

	protected RingBufferList() {
		this(DEFAULT_MAX_SIZE);
	}

	protected RingBufferList(int maxSize) {
		this.maxSize = maxSize;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public boolean isFull() {
		return size >= maxSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * Changes the capacity; when it shrinks below the current size the oldest elements are dropped.
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		setSize(maxSize);
	}

	/**
	 * Drops the oldest elements until at most newSize are left.
	 */
	protected abstract void setSize(int newSize);
}
