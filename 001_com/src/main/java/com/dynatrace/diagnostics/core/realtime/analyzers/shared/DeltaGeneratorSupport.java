package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Calculates thread safe deltas between the last and the current value of
 * running values. Negative deltas are returned as zero. The last values are
 * kept per key, which is built from the metric reference, the metric group
 * reference and one or more additional key strings.
 * </p>
 */
@Deprecated
public class DeltaGeneratorSupport {
	private static final int INITIAL_CAPACITY = 64;
	private static final String UNDEF_KEY = "undefKey";
	private static final String UNDEF_METRIC = "undefMetric";
	private static final String UNDEF_METRIC_GROUP = "undefMetricGoup";
	private static final String KEY_SEPARATOR = "|";

	private final DeltaGeneratorExt deltaGenerator;

	/**
	 * Creates a delta generator with customized values
	 * @param concurrencyLevel the current count of threads
	 * @param initialCapacity initial size of the underlying value map
	 */
	public DeltaGeneratorSupport(int concurrencyLevel, int initialCapacity) {

		deltaGenerator =  new DeltaGeneratorExt(concurrencyLevel, initialCapacity);

	}

	/**
	 * Calculates the delta of the difference e.g. <br>
	 * <br>
	 * Old value = 200<br>
	 * New value = 100<br>
	 * Difference is calculated: new value - old value = 100 - 200 = -100<br>
	 * Since the difference is negative the method returns 0<br>
	 *
	 * <br>
	 * This method takes a key to identify the particular value.
	 * If the metric does not calculate deltas, the current value is returned.
	 *
	 * @param measureRef
	 *            metric reference, must not be <code>null</code>
	 * @param key
	 *            the identifier of the value
	 * @param current
	 *            the current value used to calculate the delta
	 * @return delta of the current and last value always greater or equal zero
	 *         and dependent on the include first delta setting of the given
	 *         metric
	 *
	 * @throws IllegalArgumentException
	 *             if given metric reference does not have a metric
	 */
	@SuppressWarnings("unchecked")
	public double diff(MetricReferenceInterface measureRef, String key, double current) {
		// A null measureRef throws NullPointerException here; only a null metric gives
		// IllegalArgumentException.
		MetricInterface metric = measureRef.getDataObjectReadOnly();
		if (metric == null) {
			throw new IllegalArgumentException("given metric must not be null");
		}
		// Metrics that do not calculate deltas return the current value unchanged and store
		// nothing.
		if (metric.isCalculateDelta()) {
			String keyString = buildKey(measureRef, key);
			current = applyDelta(keyString, current, metric.isIncludeFirstDelta());
		}
		return current;
	}

	/**
	 * Calculates the delta of the difference e.g. <br>
	 * <br>
	 * Old value = 200<br>
	 * New value = 100<br>
	 * Difference is calculated: new value - old value = 100 - 200 = -100<br>
	 * Since the difference is negative the method returns 0<br>
	 * <br>
	 * This method takes a set of keys to identify the particular value.
	 * If the metric does not calculate deltas, the current value is returned.
	 *
	 * @param measureRef
	 *            metric reference, must not be <code>null</code>
	 * @param keys
	 *            the identifiers of the value
	 * @param current
	 *            the current value used to calculate the delta
	 * @return delta of the current and last value always greater or equal zero
	 *         and dependent on the include first delta setting of the given
	 *         metric
	 *
	 * @throws IllegalArgumentException
	 *             if given metric reference does not have a metric
	 */
	@SuppressWarnings("unchecked")
	public double diff(final MetricReferenceInterface measureRef, final String keys[], double current) {

		MetricInterface metric =   measureRef.getDataObjectReadOnly();
		if (metric == null) {
			throw new IllegalArgumentException("given metric must not be null");
		}
		if (metric.isCalculateDelta()) {
			String keyString = buildKeys(measureRef, keys);
			current = applyDelta(keyString, current, metric.isIncludeFirstDelta());
		}
		return current;

	}

	/**
	 * Calculates the delta of the difference like
	 * {@link #diff(MetricReferenceInterface, String, double)} with
	 * <code>null</code> as key.
	 *
	 * @param measureRef
	 *            metric reference, must not be <code>null</code>
	 * @param current
	 *            the current value used to calculate the delta
	 * @return delta of the current and last value always greater or equal zero
	 *         and dependent on the include first delta setting of the given
	 *         metric
	 *
	 * @throws IllegalArgumentException
	 *             if given metric reference does not have a metric
	 */
	@SuppressWarnings("unchecked")
	public double diff(final MetricReferenceInterface measureRef, double current) {

		MetricInterface metric =  measureRef.getDataObjectReadOnly();
		if (metric == null) {
			throw new IllegalArgumentException("given metric must not be null");
		}
		if (metric.isCalculateDelta()) {
			// A null key maps to "undefKey", so this shares its stored value with diff(measureRef,
			// (String) null, current).
			String keyString = buildKey(measureRef, null);
			current = applyDelta(keyString, current, metric.isIncludeFirstDelta());
		}
		return current;
	}

	/**
	 * Checks if a last value for the passed key exists.
	 *
	 * @param key
	 *            the identifier of the value
	 * @return true if a last value is available, false otherwise
	 */

	public boolean hasLastValueForDiff(final String key) {
		// Uses the undefined metric and group prefix, so it only finds values stored by
		// diff(String, double).
		return deltaGenerator.hasValue(buildKey(null, key));
	}

	/**
	 * Checks whether a last value exists for the given metric reference and keys.
	 *
	 * @param measureRef
	 *            metric reference
	 * @param keys
	 *            the identifiers of the value
	 * @return true if a last value is available, false otherwise
	 */
	public boolean hasLastValueForDiff(final MetricReferenceInterface measureRef, final String keys[]) {

		return deltaGenerator.hasValue(buildKeys(measureRef, keys));
	}

	/**
	 * Calculates the difference for a single key without a metric. The first
	 * value of a key results in a delta of zero.
	 *
	 * @param key
	 *            the specific identifier for the operation
	 * @param currentValue
	 *            the current value
	 * @return the delta of the new value
	 */
	public double diff(final String key, final double currentValue) {
		// With diff("k", 10), then 15, then 12, the results are 0, 5 and 0. The last one is
		// clamped, and 12 is stored.
		return applyDelta(buildKey(null, key), currentValue, false);
	}

	/**
	 * Only the returned delta is clamped; the stored last value is still updated to the lower
	 * current value.
	 */
	private double applyDelta(String key, double value, boolean includeFirstValue) {
		double delta = deltaGenerator.diff(key, value, includeFirstValue);
		// negative deltas are clamped to zero
		if(delta < 0) {
			delta = 0d;
		}
		return delta;
	}

	/**
	 * Metric key "m", group key "g" and key "k" give "m|g|k". With no metric reference and a null
	 * key the result is "undefMetric|undefMetricGoup|undefKey".
	 */
	private String buildKey(final MetricReferenceInterface measureRef, final String key) {

		StringBuilder keyBuilder = new StringBuilder(INITIAL_CAPACITY);
		if (measureRef != null &&  measureRef.getKeyId() != null) {
			keyBuilder.append(measureRef.getKeyId()).append(KEY_SEPARATOR);
			if (measureRef.getMetricGroupReference().getKeyId() != null) {
				keyBuilder.append(measureRef.getMetricGroupReference().getKeyId()).append(KEY_SEPARATOR);
			} else {
				keyBuilder.append(UNDEF_METRIC_GROUP).append(KEY_SEPARATOR);
			}

		} else {
			keyBuilder.append(UNDEF_METRIC).append(KEY_SEPARATOR).append(UNDEF_METRIC_GROUP).append(KEY_SEPARATOR);
		}

		if (key != null) {
			keyBuilder.append(key);
		} else {
			keyBuilder.append(UNDEF_KEY);
		}

		return keyBuilder.toString();
	}

	/**
	 * Every key is followed by the separator: {"a","b"} gives "m|g|a|b|" and {"k"} gives "m|g|k|",
	 * which differs from buildKey's "m|g|k". A null or empty array gives "m|g|undefKey", the same
	 * as buildKey with a null key.
	 */
	private String buildKeys(final MetricReferenceInterface measureRef, final String[] keys) {

		StringBuilder keyBuilder = new StringBuilder(INITIAL_CAPACITY);
		if (measureRef != null &&  measureRef.getKeyId() != null) {
			keyBuilder.append(measureRef.getKeyId()).append(KEY_SEPARATOR);
			if (measureRef.getMetricGroupReference().getKeyId() != null) {
				keyBuilder.append(measureRef.getMetricGroupReference().getKeyId()).append(KEY_SEPARATOR);
			} else {
				keyBuilder.append(UNDEF_METRIC_GROUP).append(KEY_SEPARATOR);
			}

		} else {
			keyBuilder.append(UNDEF_METRIC).append(KEY_SEPARATOR).append(UNDEF_METRIC_GROUP).append(KEY_SEPARATOR);
		}

		if (keys != null && keys.length > 0) {
			for (String key : keys) {
				keyBuilder.append((key == null ? UNDEF_KEY : key)).append(KEY_SEPARATOR);
			}
		} else {
			keyBuilder.append(UNDEF_KEY);
		}

		return keyBuilder.toString();
	}


	/**
	 * <p>
	 * Thread safe store of the last value per key, calculating the delta of a
	 * current value to the last one. It is backed by a
	 * <code>ConcurrentHashMap</code>.
	 * </p>
	 */

	public static class DeltaGeneratorExt {
		private final ConcurrentHashMap<String, LastValue2> lastValues;

		/**
		 * update is synchronized so the subtract-and-store of one key is atomic. The volatile
		 * value lets getLastValue read without locking.
		 */
		private static class LastValue2 {

			volatile double value;

			LastValue2(final double value) {
				this.value = value;
			}

			synchronized double update(final double current) {
				final double delta = current - value;
				value = current;
				return delta;
			}
		}

		/**
		 * Creates a DeltaGenerator with customized initial values
		 * @param concurrencyLevel the current count of threads
		 * @param initialCapacity initial size of the underlying value map
		 */
		@SuppressWarnings("unused")
		public DeltaGeneratorExt(final int concurrencyLevel, final int initialCapacity) {

			// The load factor of 0.75 and the concurrency level are passed straight to
			// ConcurrentHashMap.
			lastValues = new ConcurrentHashMap<String, LastValue2>(initialCapacity, (float) 0.75, concurrencyLevel);

		}

		/**
		 * <p>
		 * Calculates the delta of the current value, compared to the last passed value.
		 * </p>
		 * <p>
		 * Example:
		 *
		 * <pre>
		 * double val = deltaGenerator.diff(&quot;foo&quot;, 123, true);       // val = 123
		 * double val2 = deltaGenerator.diff(&quot;foo&quot;, 56, true);   // val2 = -67
		 * </pre>
		 *
		 * </p>
		 *
		 * @param key
		 *            the key of the last value to compare with
		 * @param current
		 *            the current value
		 * @param includeFirstValue
		 *            whether the first value of a key is returned as delta
		 *            instead of zero
		 * @return the delta value of current and last value
		 *
		 */
		public double diff(final String key, final double current, final boolean includeFirstValue) {

			// Only the thread whose entry is inserted sees null and returns the first-value
			// result. For an existing key the newly created entry is discarded.
			final LastValue2 last = lastValues.putIfAbsent(key, new LastValue2(current));

			if (last == null) {
				// create a first value based on preferences
				if (includeFirstValue) {
					return current;
				} else {
					return 0;
				}
			} else {
				return last.update(current);
			}
		}

		/**
		 * Returns the last passed value
		 */
		public double getLastValue(final String key) {
			final LastValue2 last = lastValues.get(key);
			if (last == null) {
				// An unknown key returns 0, which cannot be told apart from a stored 0; hasValue
				// makes the distinction.
				return 0;
			}

			return last.value;
		}

		boolean hasValue(final String key) {
			return lastValues.get(key) != null;
		}

	}

}
