package com.dynatrace.diagnostics.communication.http;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * provides a delay for threads
 * 
 * 
 */
public class HttpDelay {
	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger(HttpDelay.class
			.getName());

	/**
	 * level for logging
	 */
	private static final Level LOG_LEVEL = Level.FINER;

	/**
	 * maximum duration for the delay
	 */
	private static final int maxDelay = 4096;

	/**
	 * minimum duration for the delay
	 */
	private static final int minDelay = 1;

	/**
	 * multiplicate/divide factor
	 */
	private static final int factor = 2;

	/**
	 * duration for the delay
	 */
	private int delay;

	/**
	 * creates a new instance with a default start value
	 */
	public HttpDelay() {
		// Default start of 128 ms. Seven doublings reach the 4096 ms cap, and seven halvings reach
		// the 1 ms floor.
		delay = 128;
	}

	/**
	 * creates a new instance
	 * 
	 * @param initialDelay
	 *            defines the initial value for the delay
	 */
	public HttpDelay(int initialDelay) {
		// The value is taken as given, without clamping to the 1..4096 range. increase() and
		// decrease() only clamp once the value is inside that range.
		delay = initialDelay;
	}

	/**
	 * increases the delay if given param is true, otherwise decrease the delay
	 * 
	 * @param increase
	 *            true to increase, false to decrease
	 */
	public void increase(boolean increase) {
		if (increase) {
			increase();
		} else {
			decrease();
		}
	}

	/**
	 * multiplicate the delay by factor
	 */
	public void increase() {
		if (delay < maxDelay) {
			int old = delay;
			// Doubles but never exceeds the cap, e.g. 3000 becomes 4096 instead of 6000. delay is
			// below 4096 here, so doubling cannot overflow an int.
			delay = Math.min(maxDelay, delay * factor);

			if (logger.isLoggable(LOG_LEVEL)) {
				logger.log(LOG_LEVEL, "increasing delay from " + old + "ms to "
						+ delay + "ms (" + Thread.currentThread() + ")...");
			}
		}
	}

	/**
	 * divide the delay by factor
	 */
	public void decrease() {
		if (delay > minDelay) {
			int old = delay;
			// Integer halving with a floor of 1, e.g. 3 becomes 1.
			delay = Math.max(minDelay, delay / factor);

			if (logger.isLoggable(LOG_LEVEL)) {
				logger.log(LOG_LEVEL, "decreasing delay from " + old + "ms to "
						+ delay + "ms (" + Thread.currentThread() + ")...");
			}
		}
	}

	/**
	 * get the current delay
	 * 
	 * @return the current delay in milliseconds
	 */
	public int get() {
		return delay;
	}

	/**
	 * will delay the current thread by the current delay if it is above the minimum
	 * 
	 * @throws InterruptedException
	 *             if the current thread is interrupted while waiting
	 */
	public void delayCurrentThread() throws InterruptedException {
		// At the 1 ms floor the thread does not sleep at all.
		if (delay > minDelay) {
			if (logger.isLoggable(LOG_LEVEL)) {
				logger.log(LOG_LEVEL, "delaying for " + delay + "ms ("
						+ Thread.currentThread() + ")...");
			}

			Thread.sleep(delay);
		}
	}
}
