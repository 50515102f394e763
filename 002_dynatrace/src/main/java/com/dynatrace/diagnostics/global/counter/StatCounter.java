/*
 * Accumulates running statistics (first, last, sum, min, max and two tallies) from single values
 * or other counters, skipping negative inputs when merging. All add methods go through add0, which
 * merges. The update methods and reset go through update0, which overwrites every field without
 * checks. Emptiness depends only on numbers, and every double getter returns -1 for an empty
 * counter, so callers must not read -1 as data.
 */
package com.dynatrace.diagnostics.global.counter;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class StatCounter implements StatCounterInterface {
	private static final StatCounter EMPTY = new UnmodifiableStatCounter();
	public double first;
	public double last;
	public double sum;
	public double min;
	public double max;
	/**
	 * count grows by whatever count callers pass, so it may differ from numbers, the tally of
	 * merged values; only numbers decides emptiness.
	 */
	public int count;
	public int numbers;

	public static StatCounter empty() {
		return EMPTY;
	}

	public StatCounter() {}

	/**
	 * Creates StatCounter holding the single value x, so min, max, sum,
	 * first and last will be x. A negative x is ignored.
	 * 
	 * @param x
	 *            initial value
	 */
	public StatCounter(double x) {
		add(x);
	}

	/**
	 * Written as !(d < 0), so NaN counts as non-negative and is merged like any other value.
	 */
	static boolean isNonNegative(double d) {
		return !(d < 0);
	}

	static boolean isNonNegative(int i) {
		return i >= 0;
	}

	static boolean isNotEmpty(CounterInterface s) {
		return !s.isEmpty();
	}

	public void add(double number) {
		if (isNonNegative(number)) {
			add0(number, number, number, number, number, 1, 1);
		}
	}

	/**
	 * Adds one value that contributes c to count but only 1 to numbers; for example,
	 * addWithCount(10, 5) on an empty counter gives count 5, numbers 1, sum 10 and getAvg 10.
	 */
	public final void addWithCount(double n, int c) {
		if (isNonNegative(n)) {
			add0(n, n, n, n, n, c, 1);
		}
	}

	/**
	 * Use this method to add the specified counter to this one.
	 * 
	 * @param sc
	 *            second counter
	 */
	public final void add(CounterInterface sc) {
		// An empty source is skipped entirely, since its getters would return -1 for every
		// statistic.
		if (isNotEmpty(sc)) {
			add0(sc.getFirst(), sc.getLast(), sc.getSum(),
					sc.getMin(), sc.getMax(), sc.getCount(), sc.getNumbers());
		}
	}

	/**
	 * Use this method to add the specified counter to this one.
	 * 
	 * @param sc
	 *            second counter
	 */
	public final void addWithCount(CounterInterface sc, int count) {
		// Same merge as add(CounterInterface), except that count comes from the argument rather
		// than from sc.
		if (isNotEmpty(sc)) {
			add0(sc.getFirst(), sc.getLast(), sc.getSum(),
					sc.getMin(), sc.getMax(), count, sc.getNumbers());
		}
	}

	/**
	 * Merges the given values into this counter; negative values are ignored.
	 */
	protected void add0(double first, double last, double sum, double min, double max, int count, int numbers) {
		// Emptiness is read once, before any field changes, so the first merge seeds first, min
		// and max instead of comparing against them. Example: on an empty counter, add(3) then
		// add(1) give first 3, last 1, sum 4, min 1, max 3, count 2 and numbers 2.
		boolean isEmpty = isEmpty();
		if (isEmpty && isNonNegative(first)) {
			this.first = first;
		}
		// Every non-negative input overwrites last, so it reflects the most recent merge.
		if (isNonNegative(last)) {
			this.last = last;
		}
		if (isNonNegative(sum)) {
			this.sum += sum;
		}

		if (isNonNegative(min)) {
			if (isEmpty) {
				this.min = min;
			} else if (min < this.min) {
				this.min = min;
			}
		}

		if (isNonNegative(max)) {
			if (isEmpty) {
				this.max = max;
			} else if (max > this.max) {
				this.max = max;
			}
		}

		if (isNonNegative(count)) {
			this.count = this.count + count;
		}
		if (isNonNegative(numbers)) {
			this.numbers = this.numbers + numbers;
		}
	}

	/**
	 * Returns whether the counter is empty or not, i.e. 0 added values
	 */
	@Override
	public boolean isEmpty() {
		return numbers == 0;
	}

	/**
	 * Returns the count, i.e. not the number of added values
	 */
	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Returns the number of added values
	 */
	@Override
	public int getNumbers() {
		return numbers;
	}

	@Override
	public double getAvg() {
		// Divides by numbers, not count, so a value added with a larger count still averages as
		// one value.
		return isEmpty() ? -1 : sum / numbers;
	}

	@Override
	public double getLast() {
		return isEmpty() ? -1 : last;
	}

	@Override
	public double getFirst() {
		return isEmpty() ? -1 : first;
	}

	@Override
	public double getMax() {
		return isEmpty() ? -1 : max;
	}

	@Override
	public double getMin() {
		return isEmpty() ? -1 : min;
	}

	@Override
	public double getSum() {
		return isEmpty() ? -1 : sum;
	}

	/**
	 * Passes -1 as first so add0 never sets it, and adds n to both count and numbers.
	 */
	@Override
	public final void add(double l, double s, double min, double max, int n) {
		add0(-1, l, s, min, max, n, n);
	}

	@Override
	public void reset() {
		// Zeroes every field; numbers becomes 0, so the counter reads as empty again.
		update0(0, 0, 0, 0, 0, 0, 0);
	}

	@Override
	public final void update(double l, double s, double min, double max, int n) {
		// Overwrites all fields and sets first to 0; no negative-value filtering applies here.
		update0(0, l, s, min, max, n, n);
	}

	@Override
	public final void update(double f, double l, double s, double min, double max, int n) {
		update0(f, l, s, min, max, n, n);
	}

	/**
	 * Copies sc's stored fields directly, including count and numbers, without going through its
	 * getters.
	 */
	public final void update(StatCounter sc) {
		update0(sc.first, sc.last, sc.sum, sc.min, sc.max, sc.count, sc.numbers);
	}

	protected void update0(double first, double last, double sum, double min, double max, int count, int numbers) {
		this.first = first;
		this.last = last;
		this.sum = sum;
		this.min = min;
		this.max = max;
		this.count = count;
		this.numbers = numbers;
	}

	@Override
	public String toString() {
		// Prints the stored fields, so an empty counter shows them rather than -1; only avg goes
		// through its getter.
		final StringBuilder builder = new StringBuilder();
		builder.append("StatCounter values: count=").append(count).append(", numbers=").append(numbers).append(", sum=").append(sum);
		builder.append(", avg=").append(getAvg()).append(", min=").append(min);
		builder.append(", max=").append(max).append(", first=").append(first).append(", last=").append(last);
		return builder.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		StatCounter other = (StatCounter) obj;
		if (count != other.count) return false;
		if (numbers != other.numbers) return false;
		// Doubles are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ, which
		// matches hashCode.
		if (Double.doubleToLongBits(last) != Double.doubleToLongBits(other.last)) return false;
		if (Double.doubleToLongBits(first) != Double.doubleToLongBits(other.first)) return false;
		if (Double.doubleToLongBits(max) != Double.doubleToLongBits(other.max)) return false;
		if (Double.doubleToLongBits(min) != Double.doubleToLongBits(other.min)) return false;
		if (Double.doubleToLongBits(sum) != Double.doubleToLongBits(other.sum)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + count;
		result = prime * result + numbers;
		long temp;
		temp = Double.doubleToLongBits(last);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(first);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(max);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(min);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(sum);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
