package com.dynatrace.diagnostics.global.counter;

/**
 * A concurrent stat counter spread over stripes: each thread adds to the stripe of its id, so
 * threads seldom wait for each other; reading merges the stripes.
 */
public class AtomicStatCounter implements ConcurrentStatCounter {

	private final StatCounter[] stripes;

	/**
	 * @param stripes the number of stripes (at least 1)
	 */
	public AtomicStatCounter(int stripes) {
		this.stripes = new StatCounter[Math.max(1, stripes)];
		for (int i = 0; i < this.stripes.length; i++) {
			this.stripes[i] = new StatCounter();
		}
	}

	private StatCounter stripe() {
		return stripes[(int) (Thread.currentThread().getId() % stripes.length)];
	}

	@Override
	public void add(long value) {
		add((double) value);
	}

	@Override
	public void add(double value) {
		StatCounter stripe = stripe();
		synchronized (stripe) {
			stripe.add(value);
		}
	}

	@Override
	public StatCounter getAndReset() {
		StatCounter result = new StatCounter();
		for (StatCounter stripe : stripes) {
			synchronized (stripe) {
				result.add(stripe);
				stripe.reset();
			}
		}
		return result;
	}
}
