package com.dynatrace.diagnostics.global.counter;

/**
 * An extended stat counter whose values cannot be changed through add, update or reset: it keeps
 * the values it was given as fields.
 */
public class UnmodifiableExtendedStatCounter extends ExtendedStatCounter {

	public UnmodifiableExtendedStatCounter() {
	}

	@Override
	protected void add0(double first, double last, double sum, double min, double max, int count, int numbers) {
		throw new UnsupportedOperationException("unmodifiable stat counter");
	}

	@Override
	protected void update0(double first, double last, double sum, double min, double max, int count, int numbers) {
		throw new UnsupportedOperationException("unmodifiable stat counter");
	}
}
