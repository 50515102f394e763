/*
 * Reads counts and sums from one or two counters, treating a null or empty counter as absent, and
 * wraps a stat counter so that each of its calls runs under a lock. An absent counter counts as 0.
 * An absent sum reads as -1, meaning no data. The two-counter sum turns each -1 into 0 before
 * adding, and returns -1 only when both counters are absent.
 */
package com.dynatrace.diagnostics.global.counter;

import java.util.concurrent.locks.ReentrantLock;

public class CounterUtil {

	public static int getCount(CounterInterface c1) {
		return isNullOrEmpty(c1) ? 0 : c1.getCount();
	}

	/**
	 * An absent side adds 0 through the single-counter form; for example, an empty c1 and a c2
	 * with count 4 give 4.
	 */
	public static int getCount(CounterInterface c1, CounterInterface c2) {
		if (isNullOrEmpty(c1) && isNullOrEmpty(c2)) {
			return 0;
		}
		return getCount(c1) + getCount(c2);
	}

	public static double getSum(CounterInterface c1) {
		return isNullOrEmpty(c1) ? -1 : c1.getSum();
	}
	
	/**
	 * Each side is clamped because getSum returns -1 for an absent counter: with c1 empty and c2
	 * summing 5.0, the result is 0 + 5.0 = 5.0, not 4.0.
	 */
	public static double getSum(CounterInterface c1, CounterInterface c2) {
		if (isNullOrEmpty(c1) && isNullOrEmpty(c2)) {
			return -1;
		}
		return clampToZero(getSum(c1)) + clampToZero(getSum(c2));
	}

	private static boolean isNullOrEmpty(CounterInterface counter) {
		return (counter == null) || counter.isEmpty();
	}

	/**
	 * Maps the -1 marker, and any other negative sum, to 0 so it adds nothing.
	 */
	private static double clampToZero(double v) {
		return (v < 0) ? 0 : v;
	}
	
	/**
	 * Every method of the returned wrapper takes one ReentrantLock owned by that wrapper, forwards
	 * to delegate, and releases the lock in finally even if the delegate throws. Calls made on
	 * delegate directly bypass this lock. Separate calls, such as getSum then getCount, are each
	 * locked on their own, not as one atomic read.
	 */
	public static StatCounterInterface getSynchronizedStatCounter(final StatCounterInterface delegate) {
		return new StatCounterInterface() {
			private final ReentrantLock lock = new ReentrantLock();

			public void update(double first, double last, double sum, double min, double max, int count) {
				lock.lock();
				try {
					delegate.update(first, last, sum, min, max, count);
				}
				finally {
					lock.unlock();
				}
			}

			public void update(double last, double sum, double min, double max, int count) {
				lock.lock();
				try {
					delegate.update(last, sum, min, max, count);
				}
				finally {
					lock.unlock();
				}
			}

			public void add(double last, double sum, double min, double max, int count) {
				lock.lock();
				try {
					delegate.add(last, sum, min, max, count);
				}
				finally {
					lock.unlock();
				}
			}

			public void reset() {
				lock.lock();
				try {
					delegate.reset();
				}
				finally {
					lock.unlock();
				}
			}

			public double getSum() {
				lock.lock();
				try {
					return delegate.getSum();
				}
				finally {
					lock.unlock();
				}
			}

			public double getMin() {
				lock.lock();
				try {
					return delegate.getMin();
				}
				finally {
					lock.unlock();
				}
			}

			public double getMax() {
				lock.lock();
				try {
					return delegate.getMax();
				}
				finally {
					lock.unlock();
				}
			}

			public double getLast() {
				lock.lock();
				try {
					return delegate.getLast();
				}
				finally {
					lock.unlock();
				}
			}

			public double getFirst() {
				lock.lock();
				try {
					return delegate.getFirst();
				}
				finally {
					lock.unlock();
				}
			}

			public int getCount() {
				lock.lock();
				try {
					return delegate.getCount();
				}
				finally {
					lock.unlock();
				}
			}

			public boolean isEmpty() {
				lock.lock();
				try {
					return delegate.isEmpty();
				}
				finally {
					lock.unlock();
				}
			}

			public int getNumbers() {
				lock.lock();
				try {
					return delegate.getNumbers();
				}
				finally {
					lock.unlock();
				}
			}

			public double getAvg() {
				lock.lock();
				try {
					return delegate.getAvg();
				}
				finally {
					lock.unlock();
				}
			}

			public void add(CounterInterface i) {
				lock.lock();
				try {
					delegate.add(i);
				}
				finally {
					lock.unlock();
				}
			}

			public void addWithCount(CounterInterface i, int count) {
				lock.lock();
				try {
					delegate.addWithCount(i, count);
				}
				finally {
					lock.unlock();
				}
			}

			public void add(double l) {
				lock.lock();
				try {
					delegate.add(l);
				}
				finally {
					lock.unlock();
				}
			}

			public void addWithCount(double l, int count) {
				lock.lock();
				try {
					delegate.addWithCount(l, count);
				}
				finally {
					lock.unlock();
				}
			}
		};
	}

}
