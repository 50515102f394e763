package com.dynatrace.diagnostics.global.counter;

/**
 * A counter that holds one value, counted a given number of times; empty until a value is set.
 * The getters return -1 while it is empty.
 */
public class SingleValueCounter implements CounterInterface {

	private double value;
	private int count;
	private boolean set;

	public void set(double value) {
		setWithCount(value, 1);
	}

	public void setWithCount(double value, int count) {
		this.value = value;
		this.count = count;
		this.set = true;
	}

	/**
	 * Empties the counter.
	 *
	 * @return this counter
	 */
	public SingleValueCounter reset() {
		value = 0;
		count = 0;
		set = false;
		return this;
	}

	@Override
	public boolean isEmpty() {
		return !set;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getNumbers() {
		return set ? 1 : 0;
	}

	@Override
	public double getSum() {
		return set ? value : -1;
	}

	@Override
	public double getAvg() {
		return set ? value : -1;
	}

	@Override
	public double getMin() {
		return set ? value : -1;
	}

	@Override
	public double getMax() {
		return set ? value : -1;
	}

	@Override
	public double getFirst() {
		return set ? value : -1;
	}

	@Override
	public double getLast() {
		return set ? value : -1;
	}
}
