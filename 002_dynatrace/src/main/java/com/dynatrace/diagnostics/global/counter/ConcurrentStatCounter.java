package com.dynatrace.diagnostics.global.counter;

/**
 * A stat counter that many threads add to, read and emptied in one step.
 */
public interface ConcurrentStatCounter {

	void add(long value);

	void add(double value);

	/**
	 * @return the values added since the last call; the counter is empty afterwards
	 */
	StatCounter getAndReset();
}
