package com.dynatrace.diagnostics.global.counter;

/**
 * Counts something that starts and ends, like running analyzers: the current count rises with
 * {@link #add(long)} and falls with {@link #subtract(long)}; the sum counts everything ever added.
 * Not synchronized.
 */
public class SimpleCounter {

	private long current;
	private long sum;

	/**
	 * @param initial the count to start with, also counted in the sum
	 */
	public SimpleCounter(long initial) {
		this.current = initial;
		this.sum = initial;
	}

	public void add(long count) {
		current += count;
		sum += count;
	}

	public void subtract(long count) {
		current -= count;
	}

	/**
	 * @return the count added and not yet subtracted
	 */
	public long getCurrent() {
		return current;
	}

	/**
	 * @return all that was added, including the initial count
	 */
	public long getSum() {
		return sum;
	}
}
