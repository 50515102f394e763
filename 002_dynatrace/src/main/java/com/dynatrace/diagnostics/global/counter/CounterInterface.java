package com.dynatrace.diagnostics.global.counter;

/**
 * Read access to a counter of added values: how many, their sum, first, last, minimum and
 * maximum. An empty counter has no values added.
 */
public interface CounterInterface {

	boolean isEmpty();

	/** number of values counted (values added with a count weigh that count) */
	int getCount();

	/** number of times values were added */
	int getNumbers();

	double getSum();

	double getAvg();

	double getMin();

	double getMax();

	double getFirst();

	double getLast();
}
