package com.dynatrace.diagnostics.util.modern;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Array based ring buffer of fixed capacity: once full, each put overwrites the oldest element.
 * Iteration runs from the oldest to the newest element; an element removed by the iterator leaves
 * an empty (null) slot behind.
 */
public class RingBuffer<E> implements RingBufferInterface<E> {

	private final Object[] elements;
	/** index of the oldest slot */
	private int start;
	/** number of used slots */
	private int count;
	private int modCount;

	public RingBuffer(int maxSize) {
		if (maxSize < 1) {
			throw new IllegalArgumentException("maxSize must be > 0");
		}
		elements = new Object[maxSize];
	}

	@Override
	@SuppressWarnings("unchecked")
	public E put(E element) {
		modCount++;
		if (count < elements.length) {
			elements[(start + count) % elements.length] = element;
			count++;
			return null;
		}
		E overwritten = (E) elements[start];
		elements[start] = element;
		start = (start + 1) % elements.length;
		return overwritten;
	}

	public boolean add(E element) {
		put(element);
		return true;
	}

	@SuppressWarnings("unchecked")
	public E get(int index) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + count);
		}
		return (E) elements[(start + index) % elements.length];
	}

	/**
	 * @return the newest element or null if the buffer is empty
	 */
	public E getLast() {
		return count == 0 ? null : get(count - 1);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public boolean isFull() {
		return count == elements.length;
	}

	/**
	 * @return whether an element equal to the given one is in the buffer
	 */
	public boolean contains(Object o) {
		for (int i = 0; i < count; i++) {
			if (Objects.equals(elements[(start + i) % elements.length], o)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the number of slots allocated, used or not
	 */
	public int getInternalBufferObjectCount() {
		return elements.length;
	}

	public int getMaxSize() {
		return elements.length;
	}

	@Override
	public void clear() {
		modCount++;
		for (int i = 0; i < elements.length; i++) {
			elements[i] = null;
		}
		start = 0;
		count = 0;
	}

	@Override
	public Iterator<E> iterator() {
		return new Iterator<E>() {
			private int index;
			private int expectedModCount = modCount;
			private boolean canRemove;

			@Override
			public boolean hasNext() {
				return index < count;
			}

			@Override
			public E next() {
				if (expectedModCount != modCount) {
					throw new ConcurrentModificationException();
				}
				if (index >= count) {
					throw new NoSuchElementException();
				}
				canRemove = true;
				return get(index++);
			}

			@Override
			public void remove() {
				if (!canRemove) {
					throw new IllegalStateException();
				}
				canRemove = false;
				elements[(start + index - 1) % elements.length] = null;
			}
		};
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(get(i));
		}
		return sb.append(']').toString();
	}
}
