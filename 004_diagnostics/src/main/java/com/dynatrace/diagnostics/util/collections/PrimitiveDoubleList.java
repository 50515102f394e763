package com.dynatrace.diagnostics.util.collections;

import java.util.Arrays;

/**
 * A growing list of doubles without boxing.
 */
public class PrimitiveDoubleList {

	private double[] elements;
	private final int growBy;
	private int size;

	/**
	 * @param initialCapacity room at the start
	 * @param growBy how much room is added when the list is full
	 */
	public PrimitiveDoubleList(int initialCapacity, int growBy) {
		this.elements = new double[initialCapacity];
		this.growBy = Math.max(1, growBy);
	}

	public void add(double value) {
		if (size == elements.length) {
			elements = Arrays.copyOf(elements, elements.length + growBy);
		}
		elements[size++] = value;
	}

	public double get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return elements[index];
	}

	public int size() {
		return size;
	}
}
