/*
 * Growable int array stack, where top indexes the last pushed value. Single pushes grow the array
 * by growIncrement, which is then multiplied by growFactor and capped at maxGrowth. Bulk pushes
 * resize straight to the needed length.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

import java.util.Arrays;

/**
 * Stack class as similar as possible to java.util.Stack<T> but with {@code int}
 * as data type. (Implementing it as java.util.Stack<T> would add overhead to
 * the {@code int}).
 * 
 */
public class IntStack {
	private int[] data;
	/**
	 * -1 means empty, so size is top + 1.
	 */
	private int top = -1;
	private int initialCapacity = 0;

	private int growIncrement = 1000;
	private int growFactor = 1;

	private int maxGrowth = growIncrement;

	public IntStack() {
		this(1000, 1000);
	}

	public IntStack(int initialCapacity) {
		this(initialCapacity, 1000);
	}

	public IntStack(int initialCapacity, int growIncrement) {
		// Factor 1 and a cap equal to the increment keep every growth step the same size.
		this(initialCapacity, growIncrement, 1, growIncrement);
	}

	/**
	 * Dynamic grow factor in order to prevent to to see huge growths
	 */
	public IntStack(int initialCapacity, int growIncrement, int growFactor, int maxGrowth) {
		this.growIncrement = growIncrement;
		this.initialCapacity = initialCapacity;
		this.growFactor = growFactor;
		this.maxGrowth = maxGrowth;
		data = new int[initialCapacity];
		top = -1;
	}

	public static IntStack copyOf(IntStack src) {
		IntStack result = new IntStack(src.initialCapacity, src.growIncrement, src.growFactor, src.maxGrowth);
		result.data = new int[src.data.length];
		// The whole backing array is copied, including unused slots, so the copy has the same
		// capacity.
		System.arraycopy(src.data, 0, result.data, 0, src.data.length);
		result.top = src.top;
		return result;
	}

	public boolean isEmpty() {
		return top < 0;
	}

	public void clear(boolean reset) {
		top = -1;
		if (reset) {
			data = new int[initialCapacity];
		}
	}

	public int peek() throws IndexOutOfBoundsException {
		return data[top];
	}

	public void push(int item) {
		// Grows only when the next slot would fall past the end.
		if (top + 1 == data.length) {
			grow();
		}
		data[++top] = item;
	}

	public void push(int[] src) {
		push(src, 0, src.length);
	}

	public void push(int[] src, int offset, int length) {
		// ensureCapacity sets the length to exactly top+1+length, so the loop exits after one
		// call; e.g. top 9, length 5, capacity 12 gives 14 >= 12, then length 15.
		while (top + length >= data.length) {
			ensureCapacity(top + 1 + length);
		}

		// ++top moves to the first free slot and top += length-1 lands on the last copied value;
		// for length 0 top ends unchanged.
		System.arraycopy(src, offset, data, ++top, length);
		top += length - 1;
	}

	public int pop() throws IndexOutOfBoundsException {
		return data[top--];
	}

	public int size() {
		if (top < 0) {
			return 0;
		}
		return top + 1;
	}

	private void grow() {
		data = Arrays.copyOf(data, data.length + growIncrement);
		// With increment 1000, factor 2 and cap 4000, successive growths add 1000, 2000, 4000,
		// 4000.
		growIncrement *= growFactor;
		if (growIncrement > maxGrowth) {
			growIncrement = maxGrowth;
		}
	}

	private void ensureCapacity(int capacity) {
		if (data.length > capacity) {
			return;
		}

		data = Arrays.copyOf(data, capacity);
	}

	/**
	 * An empty stack trims to length 0; the next push then grows by growIncrement.
	 */
	public void resize() {
		int size = size();
		data = Arrays.copyOf(data, size);
	}

	public int[] asArray() {
		return Arrays.copyOf(data, top + 1);
	}

	/**
	 * Returns the backing array itself, slots beyond top included; asArray copies only the live
	 * values.
	 */
	public int[] getArray() {
		return data;
	}

}
