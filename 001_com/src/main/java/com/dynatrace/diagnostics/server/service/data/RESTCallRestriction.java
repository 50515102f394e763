package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.sdk.scheduling.MaximumOperationsExeededException;
import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

/**
 * Limits how often calls can be made within a period.
 * The limit is the maximum number of calls allowed in a period of the configured length and time unit.
 * The call counter is set to zero each time a period has elapsed.
 */
public class RESTCallRestriction {
	/** Counter for the number of all calls */
	private int callCount;

	private final int maxCalls;

	/** An instance of {@link Stopwatch} */
	private final Stopwatch stopwatch;
	private final int periodLength;
	private final TimeUnit timeUnit;

	public RESTCallRestriction(int maxCalls, int periodLength, TimeUnit timeUnit) {
		this.maxCalls = maxCalls;
		this.periodLength = periodLength;
		this.timeUnit = timeUnit;
		this.stopwatch = Stopwatch.createStarted();
		this.callCount = 0;
	}

	/**
	 * Synchronized so reset, check and count act as one step. Resetting first lets a call after
	 * the period start a fresh count; checking before counting keeps rejected calls out of the
	 * tally.
	 */
	public synchronized void verifyAndBookCall() throws MaximumOperationsExeededException {
		resetWindowIfElapsed();
		ensureCallAllowed();
		recordCall();
	}

	/**
	 * reset the counter if the period has elapsed
	 */
	private void resetWindowIfElapsed() {
		// Periods are fixed and only reset when a call arrives. elapsed truncates: with
		// periodLength 1 in MINUTES, 59 seconds reads as 0.
		if (stopwatch.elapsed(timeUnit) >= periodLength) {
			callCount = 0;
			stopwatch.reset();
			stopwatch.start();
		}
	}

	/**
	 * allow or prevent execution depending on how often the method is used.
	 *
	 * @throws MaximumOperationsExeededException if limit is exceeded
	 */
	private void ensureCallAllowed() throws MaximumOperationsExeededException {
		// callCount only grows after this check passes, so it stops at maxCalls; with maxCalls 0,
		// every call is rejected.
		if (callCount == maxCalls) {
			// The English text uses the JDK unit name in lower case, such as "seconds".
			String englishMessage = TextUtils.merge(LocalizedServerStringsUtil.englishify(Messages.RESTCallRestriction_MAXIMUM_CALLS_REACHED), new Object[] { Integer.valueOf(maxCalls), Integer.valueOf(periodLength), timeUnit.name().toLowerCase() });
			com.dynatrace.diagnostics.global.configuration.TimeUnit unit = com.dynatrace.diagnostics.global.configuration.TimeUnit.fromJdkTimeUnit(timeUnit);
			String message = TextUtils.merge(Messages.RESTCallRestriction_MAXIMUM_CALLS_REACHED, new Object[] { Integer.valueOf(maxCalls), Integer.valueOf(periodLength), unit.getNamePlural() });
			throw new MaximumOperationsExeededException(englishMessage, message);
		}
	}

	/**
	 * counts how many times a call is made in the current period
	 */
	private void recordCall() {
		callCount++;
	}

}
