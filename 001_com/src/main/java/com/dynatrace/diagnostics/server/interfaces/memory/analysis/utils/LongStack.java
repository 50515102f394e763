package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

import java.util.Arrays;

/**
 * Stack class as similar as possible to java.util.Stack<T> but with {@code long}
 * as data type. (Implementing it as java.util.Stack<T> would add overhead to
 * the {@code long}).
 * 
 */
public class LongStack {
	/**
	 * data[0..top] holds the contents, and top is -1 when the stack is empty.
	 */
	private long[] data;
	private int top = -1;
	private int initialCapacity = 0;

	private int growIncrement = 1000;
	private int growFactor = 1;

	private int maxGrowth = growIncrement;

	public LongStack() {
		this(1000, 1000);
	}

	public LongStack(int initialCapacity) {
		this(initialCapacity, 1000);
	}

	public LongStack(int initialCapacity, int growIncrement) {
		this(initialCapacity, growIncrement, 1, growIncrement);
	}

	/**
	 * Dynamic grow factor in order to prevent to to see huge growths
	 */
	public LongStack(int initialCapacity, int growIncrement, int growFactor, int maxGrowth) {
		// Each grow() multiplies the increment by growFactor, capped at maxGrowth. For example,
		// 500 with factor 3 and cap 4000 gives 500, 1500, 4000.
		this.growIncrement = growIncrement;
		this.initialCapacity = initialCapacity;
		this.growFactor = growFactor;
		this.maxGrowth = maxGrowth;
		data = new long[initialCapacity];
		top = -1;
	}

	public boolean isEmpty() {
		return top < 0;
	}

	/**
	 * clear(true) also reallocates to initialCapacity; clear(false) keeps capacity.
	 */
	public void clear(boolean reset) {
		top = -1;
		if (reset) {
			data = new long[initialCapacity];
		}
	}

	public long peek() throws IndexOutOfBoundsException {
		return data[top];
	}

	public void push(long item) {
		if (top + 1 == data.length) {
			grow();
		}
		data[++top] = item;
	}

	/**
	 * On an empty stack, data[-1] throws ArrayIndexOutOfBoundsException.
	 */
	public long pop() throws IndexOutOfBoundsException {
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
		growIncrement *= growFactor;
		if (growIncrement > maxGrowth) {
			growIncrement = maxGrowth;
		}
	}

	public void resize() {
		int size = size();
		data = Arrays.copyOf(data, size);
	}

	/**
	 * Returns the live backing array, including unused slots.
	 */
	public long[] getArray() {
		return data;
	}

}
