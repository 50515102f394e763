package com.dynatrace.diagnostics.core.datacenter.serapi;

/**
 * A closed range of values, such as the minor versions of a file entry format that a reader
 * understands.
 */
public class Range<T extends Comparable<? super T>> {

	private final T lowerBound;

	private final T upperBound;

	public Range(T lowerBound, T upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public T getLowerBound() {
		return lowerBound;
	}

	public T getUpperBound() {
		return upperBound;
	}

	public boolean contains(T value) {
		return lowerBound.compareTo(value) <= 0 && upperBound.compareTo(value) >= 0;
	}

	@Override
	public String toString() {
		return "[" + lowerBound + ", " + upperBound + "]";
	}
}
