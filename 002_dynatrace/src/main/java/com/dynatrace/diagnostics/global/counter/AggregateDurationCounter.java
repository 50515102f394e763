package com.dynatrace.diagnostics.global.counter;

/**
 * How often something took place and how long it took: the count and the total, shortest and
 * longest duration in milliseconds.
 */
public class AggregateDurationCounter implements CounterInterface {

	private int count;
	private double durationTotalMs;
	private double durationMinMs;
	private double durationMaxMs;

	public AggregateDurationCounter() {
	}

	public AggregateDurationCounter(int count, double durationTotalMs, double durationMinMs, double durationMaxMs) {
		this.count = count;
		this.durationTotalMs = durationTotalMs;
		this.durationMinMs = durationMinMs;
		this.durationMaxMs = durationMaxMs;
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getDurationTotalMs() {
		return durationTotalMs;
	}

	public void setDurationTotalMs(double durationTotalMs) {
		this.durationTotalMs = durationTotalMs;
	}

	public double getDurationMinMs() {
		return durationMinMs;
	}

	public void setDurationMinMs(double durationMinMs) {
		this.durationMinMs = durationMinMs;
	}

	public double getDurationMaxMs() {
		return durationMaxMs;
	}

	public void setDurationMaxMs(double durationMaxMs) {
		this.durationMaxMs = durationMaxMs;
	}

	@Override
	public boolean isEmpty() {
		return count == 0;
	}

	/** each counted occurrence is one value */
	@Override
	public int getNumbers() {
		return count;
	}

	@Override
	public double getSum() {
		return durationTotalMs;
	}

	@Override
	public double getAvg() {
		return count > 0 ? durationTotalMs / count : 0;
	}

	@Override
	public double getMin() {
		return durationMinMs;
	}

	@Override
	public double getMax() {
		return durationMaxMs;
	}

	/** the aggregate keeps no order of its values, so the average stands for the first one */
	@Override
	public double getFirst() {
		return getAvg();
	}

	/** the aggregate keeps no order of its values, so the average stands for the last one */
	@Override
	public double getLast() {
		return getAvg();
	}
}
