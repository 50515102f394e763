package com.dynatrace.diagnostics.global.counter;

/**
 * How often something took place and how long it took: the count and the total, shortest and
 * longest duration in milliseconds.
 */
public class AggregateDurationCounter {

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
}
