/*
 * Adds the write side to the read-only CounterInterface: adding single or weighted values, whole
 * counters and raw aggregates, updating from aggregates, and resetting.
 */
package com.dynatrace.diagnostics.global.counter;

/**
 * A counter that values and other counters are added to.
 */
public interface StatCounterInterface extends CounterInterface {

	void add(double number);

	void addWithCount(double number, int count);

	void add(CounterInterface counter);

	void addWithCount(CounterInterface counter, int count);

	void add(double last, double sum, double min, double max, int count);

	void update(double last, double sum, double min, double max, int count);

	void update(double first, double last, double sum, double min, double max, int count);

	void reset();
}
