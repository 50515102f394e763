package com.dynatrace.diagnostics.global.counter;

/**
 * A counter of whole numbers that keeps count, sum, minimum and maximum only; first and last
 * values are not kept (-1). Empty while the count is 0; the getters then return -1.
 */
public class StatTupleCounter implements CounterInterface {

	public int count;
	public long sum;
	public int min;
	public int max;

	/**
	 * @return a new empty counter
	 */
	public static StatTupleCounter empty() {
		return new StatTupleCounter();
	}

	@Override
	public boolean isEmpty() {
		return count <= 0;
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * @return the count: each counted value is a number of its own
	 */
	@Override
	public int getNumbers() {
		return count;
	}

	@Override
	public double getSum() {
		return isEmpty() ? -1 : sum;
	}

	@Override
	public double getAvg() {
		return isEmpty() ? -1 : (double) sum / count;
	}

	@Override
	public double getMin() {
		return isEmpty() ? -1 : min;
	}

	@Override
	public double getMax() {
		return isEmpty() ? -1 : max;
	}

	@Override
	public double getFirst() {
		return -1;
	}

	@Override
	public double getLast() {
		return -1;
	}

	@Override
	public String toString() {
		return "count=" + count + ", sum=" + sum + ", min=" + min + ", max=" + max;
	}
}
