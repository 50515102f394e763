/*
 * Holds one int that callers can read and change in place, such as a counter updated from an inner
 * class. All getters and setters read or write the same field, and inc, dec and addInt use plain
 * int arithmetic.
 */
package com.dynatrace.diagnostics.util.modern;

/**
 * Mutable wrapper class for int values.
 */
public class IntegerWrapper implements Comparable<IntegerWrapper> {

	protected int value;

	public IntegerWrapper(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getInt() {
		return value;
	}

	public void setInt(int value) {
		this.value = value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void inc() {
		value++;
	}

	public void dec() {
		value--;
	}

	public void addInt(int value) {
		this.value += value;
	}

	@Override
	public int compareTo(IntegerWrapper o) {
		// Integer.compare avoids the overflow that subtracting the two values could give, for
		// example MIN_VALUE minus 1.
		return Integer.compare(value, o.value);
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
