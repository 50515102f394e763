package com.dynatrace.diagnostics.global.counter;

/**
 * A stat counter that tells whether the last merge lowered the minimum, and what the minimum
 * was before it, so that the last value can be corrected afterwards.
 */
public class ExtendedStatCounter extends StatCounter {

	/** whether the last merge changed the minimum */
	public boolean minChangedByLast;
	/** the minimum before the last merge (-1 if the counter was empty) */
	public double prevMin = -1;

	public ExtendedStatCounter() {
	}

	/**
	 * A counter with the values of the given one.
	 */
	public ExtendedStatCounter(StatCounter counter) {
		if (counter != null) {
			update(counter);
		}
	}

	@Override
	protected void add0(double first, double last, double sum, double min, double max, int count, int numbers) {
		double before = isEmpty() ? -1 : this.min;
		super.add0(first, last, sum, min, max, count, numbers);
		prevMin = before;
		minChangedByLast = before != this.min;
	}
}
