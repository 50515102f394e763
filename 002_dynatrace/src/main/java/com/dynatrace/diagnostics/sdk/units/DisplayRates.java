/*
 * Defines the automatic rate and four fixed rates in ascending period. Each fixed rate is tied to
 * a measure Rate and takes that Rate's period as its factor. Look-ups by id or by Rate fall back
 * to the automatic rate. The private implementation turns the automatic rate into a concrete one
 * for a chart resolution and rescales per-interval values to a rate's period.
 */
package com.dynatrace.diagnostics.sdk.units;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The display rates charts offer.
 */
public final class DisplayRates {

	public static final DisplayRate AUTO_RATE = new Impl("auto", "Auto", "", 0, null);
	public static final DisplayRate RATE_1S = new Impl("1s", "per second", "s", Rate.s.getMillis(), Rate.s);
	public static final DisplayRate RATE_10S = new Impl("10s", "per 10 seconds", "10s", Rate.purepath.getMillis(), Rate.purepath);
	public static final DisplayRate RATE_1MIN = new Impl("1min", "per minute", "min", Rate.min.getMillis(), Rate.min);
	public static final DisplayRate RATE_1H = new Impl("1h", "per hour", "h", Rate.h.getMillis(), Rate.h);

	private static final List<DisplayRate> RATES = Collections.unmodifiableList(Arrays.asList(RATE_1S, RATE_10S, RATE_1MIN, RATE_1H));

	private DisplayRates() {
	}

	/**
	 * The fixed rates, without the automatic one.
	 */
	public static List<DisplayRate> getRates() {
		return RATES;
	}

	/**
	 * The automatic rate followed by the fixed ones.
	 */
	public static List<DisplayRate> getAllRates() {
		List<DisplayRate> result = new ArrayList<DisplayRate>(RATES.size() + 1);
		result.add(AUTO_RATE);
		result.addAll(RATES);
		return result;
	}

	/**
	 * The fixed rates whose period is not longer than the given interval: a longer period would
	 * sum values the interval does not hold.
	 */
	public static List<DisplayRate> getAllowedDisplayRates(long intervalDurationInMillis) {
		List<DisplayRate> result = new ArrayList<DisplayRate>();
		for (DisplayRate rate : RATES) {
			// For a one-minute interval (60000 ms) this keeps per second, per 10 seconds and per
			// minute. An interval under 1000 ms yields an empty list.
			if (rate.getFactor() <= intervalDurationInMillis) {
				result.add(rate);
			}
		}
		return result;
	}

	/**
	 * The rate of the given id; {@link #AUTO_RATE} for an unknown or null id.
	 */
	public static DisplayRate getRate(String id) {
		// A null id matches nothing, because equals is called on each rate's own id.
		for (DisplayRate rate : getAllRates()) {
			if (rate.getId().equals(id)) {
				return rate;
			}
		}
		return AUTO_RATE;
	}

	/**
	 * The display rate of a measure's default rate; {@link #AUTO_RATE} for none or null.
	 */
	public static DisplayRate getRate(Rate rate) {
		if (rate == null) {
			return AUTO_RATE;
		}
		switch (rate) {
			case s:
				return RATE_1S;
			case purepath:
				return RATE_10S;
			case min:
				return RATE_1MIN;
			case h:
				return RATE_1H;
			// Rate.none lands here, since no fixed rate carries it.
			default:
				return AUTO_RATE;
		}
	}

	private static final class Impl implements DisplayRate {
		private static final long serialVersionUID = 1L;

		private final String id;
		private final String name;
		private final String shortName;
		private final long factor;
		private final Rate rate;

		Impl(String id, String name, String shortName, long factor, Rate rate) {
			this.id = id;
			this.name = name;
			this.shortName = shortName;
			this.factor = factor;
			this.rate = rate;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getShortName() {
			return shortName;
		}

		@Override
		public String getRateAsString() {
			return factor == 0 ? "" : name;
		}

		@Override
		public long getFactor() {
			return factor;
		}

		@Override
		public Rate getRate() {
			return rate;
		}

		@Override
		public DisplayRate makeConcrete(ChartResolution resolution) {
			// Fixed rates are already concrete, and without a resolution the automatic rate stays
			// as it is.
			if (factor != 0 || resolution == null) {
				return this;
			}
			long interval = resolution.getIntervalDurationInMillis();
			// A one-minute resolution returns RATE_1MIN itself. A five-minute one matches no fixed
			// rate and gets a new rate named after the resolution, with its interval as factor and
			// no Rate.
			for (DisplayRate rate : RATES) {
				if (rate.getFactor() == interval) {
					return rate;
				}
			}
			return new Impl(resolution.getId(), "per " + resolution.getName(), resolution.getName(), interval, null);
		}

		@Override
		public double convert(double value, ChartResolution resolution) {
			long interval = resolution.getIntervalDurationInMillis();
			if (factor == 0 || interval <= 0) {
				return value;
			}
			// Scales a per-interval value to the period: 120 over a one-minute interval is 120 *
			// 1000 / 60000 = 2 per second, or 20 per 10 seconds. The automatic rate and a
			// non-positive interval leave the value unchanged.
			return value * factor / interval;
		}

		@Override
		public boolean equals(Object obj) {
			// Matches any DisplayRate with the same id, so two rates made concrete from
			// resolutions with the same id are equal.
			return obj instanceof DisplayRate && ((DisplayRate) obj).getId().equals(id);
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
