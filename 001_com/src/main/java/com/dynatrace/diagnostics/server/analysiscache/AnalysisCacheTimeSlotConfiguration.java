package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Determines the time-slot resolutions of the analysis cache.
 * <p>
 * Every resolution is a fixed time granularity, and every value is the
 * aggregation of the raw data during the resolution. For example: if there
 * should be no more data than every hour, then a resolution of one hour
 * should be used, and every value would be the aggregation of all data points
 * that are present during an hour.
 * <p>
 * Each resolution has a time-frame, measured from "now" back into history,
 * during which it is used. A time-frame of <code>-1</code> is unlimited.
 * <p>
 * Every resolution must be a multiple of the previous resolution and neither
 * resolutions nor time-frames may be 0; otherwise an
 * <code>IllegalStateException</code> is thrown. If an invalid configuration is
 * restored from a memento, it is reset to the default resolutions.
 */
public class AnalysisCacheTimeSlotConfiguration extends AbstractStatefulObject {
	
	/**
	 * Collects resolution/time-frame pairs in insertion order. Nothing is checked until build(),
	 * which throws IllegalStateException for an invalid set.
	 */
	public static class Builder {
		
		private final List<Tuple<Long, Long>> entries;
		
		public Builder() {
			entries = new ArrayList<>();
		}
		
		public Builder addResolution(String resolution, String timeframe) {
			// Both strings go through Resolution.parse with 0L as the fallback. A resulting 0 is
			// rejected later by validate() in build().
			entries.add(new Tuple<>(Resolution.parse(resolution, 0L), Resolution.parse(timeframe, 0L)));
			return this;
		}
		
		public Builder addResolution(long resolution, long timeframe) {
			entries.add(new Tuple<>(resolution, timeframe));
			return this;
		}
		
		public AnalysisCacheTimeSlotConfiguration build() {
			final long[] resolutions = new long[this.entries.size()];
			final long[] timeframes = new long[this.entries.size()];
			for (int i = 0; i < this.entries.size(); i++) {
				final Tuple<Long, Long> tuple = this.entries.get(i);
				resolutions[i] = tuple.getValue1();
				timeframes[i] = tuple.getValue2();
			}
			return new AnalysisCacheTimeSlotConfiguration(resolutions, timeframes);
		}
		
	}

	/** The logger to use for this class. */
	private static final Logger logger = LoggerFactory.make();

	/** The type of the configuration */
	public static final String MEMENTO_TYPE_ID = "analysiscachetimeslotconfiguration";

	/** The XML name of the time-slot resolution node */
	private final static String resolutionNodeKey = "resolution";

	/** The XML name of the resolution value */
	private final static String resolutionValueKey = "resolution";

	/** The XML name of the time-slot range */
	private final static String timeframeKey = "timeframe";

	/** The default table of resolutions for new settings */
	private final static long[] defaultResolutions =
			new long[] { TimeUnit.MINUTES.toMillis(5),
			             TimeUnit.MINUTES.toMillis(30),
			             TimeUnit.HOURS.toMillis(3),
			             TimeUnit.DAYS.toMillis(1),
			             TimeUnit.DAYS.toMillis(7) };
	/** The default times-slot ranges for new settings */
	private final static long[] defaultTimeframes =
			new long[] { TimeUnit.HOURS.toMillis(1),
			             TimeUnit.HOURS.toMillis(6),
			             TimeUnit.DAYS.toMillis(2),
			             TimeUnit.DAYS.toMillis(14),
			             TimeUnit.DAYS.toMillis(570) };

	/**
	 * Array of <b>strictly increasing resolutions</b>, corresponding to the timeframes at the
	 * same index. In milliseconds.
	 */
	private long[] resolutions;
	
	/**
	 * Array of time-frames, corresponding to the resolutions at the
	 * same index. In milliseconds.
	 */
	private long[] timeframes;

	/**
	 * A time range with the resolution used for it.
	 */
	public static class TimeSlotRange {
		public final long start;
		public final long end;
		public final long resolution;

		private TimeSlotRange(long start, long end, long resolution) {
			this.start = start;
			this.end = end;
			this.resolution = resolution;
		}
	}

	/**
	 * Default constructor, it creates default values for time-granularity and periods
	 * of data storage for the time slot cache.
	 */
	public AnalysisCacheTimeSlotConfiguration() {
		resetToDefaults();
		validate();
	}

	/**
	 * Constructor that creates five resolutions where the time-frame of each resolution
	 * is twice the following resolution; the time-frame of the last resolution is unlimited.
	 */
	public AnalysisCacheTimeSlotConfiguration(final long resolution1, final long resolution2,
			final long resolution3, final long resolution4, final long resolution5) {

		// Example: 5min, 30min, 3h, 1d, 7d give time-frames of 1h, 6h, 2d, 14d and unlimited.
		// These are the defaults except that the last frame is unbounded instead of 570 days.
		this(resolution1, 2*resolution2, resolution2, 2*resolution3, 
				resolution3, 2*resolution4, resolution4, 2*resolution5, 
				resolution5, -1);
	}

	/**
	 * Constructor that creates the configuration with five time slots 
	 * with the given values for their resolution and duration. 
	 */
	public AnalysisCacheTimeSlotConfiguration(final long resolution1, final long duration1, 
			final long resolution2, final long duration2, 
			final long resolution3, final long duration3, 
			final long resolution4, final long duration4, 
			final long resolution5, final long duration5) {

			resolutions = new long[5];
			timeframes = new long[5];
			resolutions[0] = resolution1;
			timeframes[0] = duration1;

			resolutions[1] = resolution2;
			timeframes[1] = duration2;

			resolutions[2] = resolution3;
			timeframes[2] = duration3;

			resolutions[3] = resolution4;
			timeframes[3] = duration4;

			resolutions[4] = resolution5;
			timeframes[4] = duration5;
			
			validate();
	}

	/**
	 * @param resolutions see {@link #resolutions}.
	 * @param timeframes see {@link #timeframes}.
	 */
	private AnalysisCacheTimeSlotConfiguration(final long[] resolutions, final long[] timeframes) {
		// The arrays are copied, so later changes to the caller's arrays do not affect this
		// configuration.
		this.resolutions = Arrays.copyOf(resolutions, resolutions.length);
		this.timeframes = Arrays.copyOf(timeframes, timeframes.length);
		validate();
	}

	/**
	 * @see AbstractStatefulObject
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		for (int i = 0; i < this.resolutions.length; i++) {
			MementoInterface resolutionNodeMem = memento.createChild(resolutionNodeKey);
			resolutionNodeMem.putString(resolutionValueKey, Resolution.toString(this.resolutions[i]));
			resolutionNodeMem.putString(timeframeKey, Resolution.toString(this.timeframes[i]));
		}
	}

	/**
	 * @see AbstractStatefulObject
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// restore the values
		MementoInterface[] children = memento.getChildren(resolutionNodeKey);
		// A memento without resolution children yields empty arrays. These pass validate(), so
		// getTimeSlot() then always returns null.
		this.resolutions = new long[children.length];
		this.timeframes = new long[children.length];
		for (int i = 0; i < children.length; i++) {
			// A missing attribute reaches Resolution.parse as null with fallback 0L. A resulting 0
			// fails validate() and triggers the reset below.
			this.resolutions[i] = Resolution.parse(children[i].getString(resolutionValueKey, null), 0L);
			this.timeframes[i] = Resolution.parse(children[i].getString(timeframeKey, null), 0L);
		}
		
		// validate them
		try {
			validate();
		} catch (IllegalStateException e) {
			// if the settings are invalid, just reset them
			resetToDefaults();
			// toString() runs after the reset, so the log shows the default resolutions, not the
			// rejected ones.
			logger.log(Level.WARNING, "Invalid AnalaysisCacheTimeSlotConfiguration. Restoring default: " + toString(), e);
		}
	}

	/** 
	 * @see AbstractStatefulObject
	 */
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Given a time range that the user requests, return the slot of the smallest (most aggressive)
	 * resolution that covers the time range from <code>start</code> to <code>end</code>.
	 *
	 * @return
	 *      the time-slot within the returned resolution,
	 *      <code>null</code> if none of the resolutions covers the range
	 */
	@Nullable
	public AnalysisCacheTimeSlot getTimeSlot(long start, long end) {
		// A reversed range is collapsed to the single point end.
		if (start > end) {
			start = end;
		}

		// loop through the available resolutions
		for (int i = 0; i < resolutions.length; i++) {
			// check if we can cover it with the i-th resolution;
			// this is the case if the starting point of our timeline is
			// not older than the boundary of the i-th resolution
			if (isCovered(start, end, i)) {
				// Resolutions are checked from finest to coarsest, so the first match is the
				// finest covering one. The slot is aligned to start only.
				return slotAt(start, i);
			}
		}
		// none of the resolutions covers the range
		return null;
	}

	/**
	 * @return
	 *      true if the interval <code>[start, end[</code> is completely contained within index'th
	 *      resolution.
	 */
	private boolean isCovered(final long start, final long end, int index) {
		// Example with the defaults, in minutes, end = 600: the index 0 boundary is roundDown(600
		// - 60, 30) = 540. Start 545 is covered; start 535 is not and falls through to index 1.
		if (roundDown(start, this.resolutions[index]) >= getSlotBoundary(end, index)) {
			return true;
		}
		return false;
	}

	private long roundDown(long time, long resolution) {
		// Integer division truncates toward zero, so negative times move up toward 0. For example,
		// roundDown(-7, 5) = -5. validate() guarantees resolution is never 0.
		return (time / resolution) * resolution;
	}

	/**
	 * Return the time-slot that <code>time</code> is contained in, while using the aggregation level
	 * indicated by <code>index</code>. The returned range is <i>half open</i>.
	 * 
	 * @param index
	 *      the resolution of the time-slot to be created
	 * @return the time-slot at the corresponding time, with the given resolution
	 */
	private AnalysisCacheTimeSlot slotAt(final long time, int index) {
		// The slot length always equals the resolution at index.
		return new AnalysisCacheTimeSlot(roundDown(time, this.resolutions[index]), this.resolutions[index]);
	}

	/**
	 * 
	 * @param time end time of the request
	 * @return all necessary time-slots with the corresponding resolutions to fill
	 * the timeline-request.
	 */
	public List<TimeSlotRange> getTimeSlotRanges(long time) {
		List<AnalysisCacheTimeSlotConfiguration.TimeSlotRange> timeSlotRanges = new ArrayList<AnalysisCacheTimeSlotConfiguration.TimeSlotRange>(resolutions.length);
		for (int i = 0; i < this.resolutions.length; ++i) {
			// Example with the defaults, in minutes, time = 600: index 0 gives [540, 600) at 5;
			// index 1 gives [180, 540) at 30; index 2 gives [0, 180) at 180. Indexes 3 and 4 give
			// start == end == 0 and are skipped.
			long end = getSlotBoundary(time, i);
			long start = (i == 0) ? time : getSlotBoundary(time, i - 1);
			// do not add layers where start == end
			if (start > end) {
				// Here the local end is the older boundary, so it becomes the range start. Ranges
				// are listed newest first.
				timeSlotRanges.add(new TimeSlotRange(end, start, this.resolutions[i]));
			}
		}
		return timeSlotRanges;
	}

	/**
	 * Returns the oldest time covered by the index'th resolution when looking back from
	 * <code>time</code>: <code>time</code> minus its time-frame, rounded down to the next coarser
	 * resolution (its own for the last one) and never below 0. An unlimited time-frame gives 0.
	 */
	private long getSlotBoundary(long time, int index) {
		assert index < resolutions.length;
		// -1 means an unlimited time-frame, so coverage reaches back to 0.
		if (this.timeframes[index] == -1) {
			// if idle slot is < 0 then the slot span is infinity
			return 0;
		}
		long boundary;
		if (index + 1 >= this.resolutions.length) {
			// The last resolution has no coarser neighbour, so it rounds to its own grid. Other
			// levels round to the next coarser resolution, so the next layer starts on its own
			// slot grid.
			boundary = this.roundDown((time - this.timeframes[index]), this.resolutions[index]);
		} else {
			boundary = this.roundDown((time - this.timeframes[index]), this.resolutions[index + 1]);
		}
		// Time-frames longer than time would give a negative boundary. It is clamped to 0.
		return boundary < 0 ? 0 : boundary;
	}

	/**
	 * @return copy of list with all resolutions
	 */
	long[] copyResolutions() {
		return Arrays.copyOf(this.resolutions, this.resolutions.length);
	}

	/**
	 * Resets the configuration to default.
	 */
	private void resetToDefaults() {
		// Copies are taken so that the shared default tables are never modified through this
		// instance.
		resolutions = Arrays.copyOf(defaultResolutions, defaultResolutions.length);
		timeframes = Arrays.copyOf(defaultTimeframes, defaultTimeframes.length);
	}

	/**
	 * Do some basic validation of the configuration values to make
	 * sure that the configuration values are consistent.
	 */
	private void validate() {
		if (this.resolutions.length != this.timeframes.length) {
			throw new IllegalStateException("The number of resolutions does not match the number of resultion time-frames: " + this.resolutions.length + " != " + this.timeframes.length);
		}
		
		// validate that none of the values are 0
		for (int i = 0; i < this.resolutions.length; i++) {
			// A zero resolution would make roundDown() divide by zero.
			if (this.resolutions[i] == 0) {
				throw new IllegalStateException("resolution#" + i + " is 0");
			}
			if (this.timeframes[i] == 0) {
				throw new IllegalStateException("resolutionTimeframe#" + i + " is 0");
			}
		}
		
		// we only require that each resolution is a _multiple_ of the previous
		for (int i = 1; i < this.resolutions.length; i++) {
			// For example, 5min followed by 30min passes, but 5min followed by 7min is rejected.
			// This keeps every coarser slot boundary on the finer grid.
			if (this.resolutions[i] % this.resolutions[i - 1] != 0) {
				throw new IllegalStateException("resolution#" + i + " is " + Resolution.toString(this.resolutions[i]) + 
						", which is not a multiple of resolution #" + (i-1) + ", which is " + Resolution.toString(this.resolutions[i - 1]));
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Only resolutions are printed; time-frames are left out.
		b.append("AnalysisCacheTimeSlotConfiguration[{");
		for (int i = 0; i < this.resolutions.length; i++) {
			b.append(Resolution.toString(this.resolutions[i]));
			if (i < this.resolutions.length -1) {
				b.append(", ");
			}
		}
		b.append("}]");
		return b.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(this.timeframes);
		result = prime * result + Arrays.hashCode(this.resolutions);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final AnalysisCacheTimeSlotConfiguration other = (AnalysisCacheTimeSlotConfiguration) obj;
		if (!Arrays.equals(this.timeframes, other.timeframes)) return false;
		if (!Arrays.equals(this.resolutions, other.resolutions)) return false;
		return true;
	}

	/**
	 * @return
	 *      The minimum resolution that this configuration contains
	 * @deprecated
	 */
	@Deprecated
	public long getMinimalChunkDuration() {
		// The arrays can be empty after restoring a memento without children, hence the 0
		// fallback.
		return (this.resolutions.length == 0) ? 0 : resolutions[0];
	}

	/**
	 * @return
	 *      The maximum time-span that in this configuration is kept
	 * @deprecated
	 */
	@Deprecated
	public long getMaximumDuration() {
		return (this.timeframes.length == 0) ? 0 : timeframes[timeframes.length - 1];
	}
}
