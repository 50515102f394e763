/*
 * Collects raw measurements into a running count, min, max and sum, and on each flush writes them
 * as one slot into four parallel SingleTimeSeries buffers. The average is never stored; it is
 * computed from the sum and count buffers. The sum buffer is the reference for time, index and
 * size lookups, which works because flush and appendData write all four buffers together and so
 * keep them aligned. copy re-buckets a time window into a coarser interval. The class also holds
 * threshold incident records and flapping-detection state for the measure.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.analytics.IncidentRecord;
import com.dynatrace.diagnostics.core.analytics.ThresholdIncidentRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.FlappingDetection;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;

/**
 * Complex TimeSeries that keeps 4 {@link SingleTimeSeries} internally.
 * <p>
 * Holds 4 internal series for <code>min</code>, <code>max</code>,
 * <code>sum</code> and <code>count</code> for each slot (position in the
 * array); the average is derived from sum and count.
 */
@Deprecated
public class AggregatedTimeSeries extends AbstractTimeSeries {

	/** UID */
	private static final long serialVersionUID = 1L;

	/* Maximum Ticks are defined to 90 */
	private static final long TEN_SECONDS_PER_TICK_WIDTH = 10 * 1000;
	/**
	 * Tick widths are in milliseconds, e.g. one minute is 60 * 1000 = 60,000 ms.
	 */
	private static final long ONE_MINUTE_PER_TICK_WIDTH = 60 * 1000;
	private static final long FIVE_MINUTE_PER_TICK_WIDTH = 5 * ONE_MINUTE_PER_TICK_WIDTH;
	private static final long TEN_MINUTE_PER_TICK_WIDTH = 10 * ONE_MINUTE_PER_TICK_WIDTH;
	private static final long ONE_HOUR_PER_TICK_WIDTH = 60 * ONE_MINUTE_PER_TICK_WIDTH;
	private static final long SIX_HOURS_PER_TICK_WIDTH = 6 * ONE_HOUR_PER_TICK_WIDTH;
	private static final long TWELVE_HOURS_PER_TICK_WIDTH = 12 * ONE_HOUR_PER_TICK_WIDTH;
	private static final long ONE_DAY_PER_TICK_WIDTH = 24 * ONE_HOUR_PER_TICK_WIDTH;
	private static final long ONE_WEEK_PER_TICK_WIDTH = 7 * ONE_DAY_PER_TICK_WIDTH;

	/**
	 * Each duration is the span that 90 ticks of that width cover, e.g.
	 * TEN_SECONDS_PER_TICK_DURATION = 90 * 10,000 = 900,000 ms (15 minutes). copy uses these spans
	 * to choose a bucket width.
	 */
	private static final long MAX_SHOWN_TICKS = 90;
	private static final long TEN_SECONDS_PER_TICK_DURATION = MAX_SHOWN_TICKS * TEN_SECONDS_PER_TICK_WIDTH;
	private static final long ONE_MINUTE_PER_TICK_DURATION = MAX_SHOWN_TICKS * ONE_MINUTE_PER_TICK_WIDTH;
	private static final long FIVE_MINUTE_PER_TICK_DURATION = MAX_SHOWN_TICKS * FIVE_MINUTE_PER_TICK_WIDTH;
	private static final long TEN_MINUTE_PER_TICK_DURATION = MAX_SHOWN_TICKS * TEN_MINUTE_PER_TICK_WIDTH;
	private static final long ONE_HOUR_PER_TICK_DURATION = MAX_SHOWN_TICKS * ONE_HOUR_PER_TICK_WIDTH;
	private static final long SIX_HOURS_PER_TICK_DURATION = MAX_SHOWN_TICKS * SIX_HOURS_PER_TICK_WIDTH;
	private static final long TWELVE_HOURS_PER_TICK_DURATION = MAX_SHOWN_TICKS * TWELVE_HOURS_PER_TICK_WIDTH;
	private static final long ONE_DAY_PER_TICK_DURATION = MAX_SHOWN_TICKS * ONE_DAY_PER_TICK_WIDTH;
	private static final long ONE_WEEK_PER_TICK_DURATION = MAX_SHOWN_TICKS * ONE_WEEK_PER_TICK_WIDTH;

	/** Internal time series for the count-values */
	private SingleTimeSeries countSerie = null;

	/** Internal time series for the max-values */
	private SingleTimeSeries maxSerie = null;

	/** Internal time series for the min-values */
	private SingleTimeSeries minSerie = null;

	/** Internal time series for the sum-values */
	private SingleTimeSeries sumSerie = null;

	//////////////////////////////////////////////////

	/**
	 * Total counter of the current element.
	 */
	private double count = 0;

	/**
	 * Total max-values of the current element.
	 */
	private double max = Long.MIN_VALUE;

	/**
	 * Total min-values of the current element.
	 */
	private double min = Double.MAX_VALUE;

	/**
	 * Total sum-values of the current element.
	 */
	private double sum = 0;

	// state ids: 1 and 4 informational, 2 warning, 3 severe
	private int lastNotifiedState = 1;

	/**
	 * Constructor for the AggregatedTimeSeries
	 * 
	 * @param measure
	 *            the measure to save for. Internally needed to support all
	 *            evaluations and units.
	 * @param startTime
	 *            the starttime
	 * @param bufferSize
	 *            the buffer size
	 * @param intervalSize
	 *            the interval size
	 */
	public AggregatedTimeSeries(final Measure<?> measure, final long startTime, final int bufferSize, final long intervalSize) {
		// setStartTime is called after delegation so that all four inner buffers get the same
		// start time, not only this object's own field.
		this(measure, bufferSize, intervalSize);
		setStartTime(startTime);
	}

	/**
	 * Constructor for the AggregatedTimeSeries
	 * 
	 * @param measure
	 *            the measure to save for. Internally needed to support all
	 *            evaluations and units.
	 * @param bufferSize
	 *            the buffer size
	 * @param intervalSize
	 *            the interval size
	 */
	public AggregatedTimeSeries(final Measure<?> measure, final int bufferSize, final long intervalSize) {
		super(measure, bufferSize, intervalSize);

		// The inner buffers get no measure of their own. They share the buffer size and interval,
		// so one position refers to the same time slot in each of them.
		this.countSerie = new SingleTimeSeries(null, bufferSize, intervalSize);
		this.maxSerie = new SingleTimeSeries(null, bufferSize, intervalSize);
		this.minSerie = new SingleTimeSeries(null, bufferSize, intervalSize);
		this.sumSerie = new SingleTimeSeries(null, bufferSize, intervalSize);
	}

	/**
	 * Private use only for transfer copies.
	 */
	private AggregatedTimeSeries(final Measure<?> measure, final long intervalSize) {
		// Leaves the four inner buffers null with a buffer size of 1; getLatestTimeSeries assigns
		// them right after construction.
		super(measure, 1, intervalSize);
	}

	/**
	 * @see AbstractTimeSeries#add(double)
	 */
	@Override
	void add(final double value) {
		// Nothing reaches the buffers until flush. Example: add(3) then add(7) gives count 2, min
		// 3, max 7, sum 10.
		++this.count;
		this.min = Math.min(this.min, value);
		this.max = Math.max(this.max, value);
		this.sum += value;
	}

	/**
	 * @see AbstractTimeSeries#add(double, double, long, double)
	 */
	@Override
	void add(final double addMin, final double addMax, final long addCount, final double addSum) {
		// again for the timeframe...
		this.count += addCount;
		// Merges a block that is already aggregated, so count grows by addCount rather than by
		// one.
		this.min = Math.min(this.min, addMin);
		this.max = Math.max(this.max, addMax);
		this.sum += addSum;
	}

	/**
	 * Writes fixed values into the individual buffers.
	 */
	@Override
	public void flush() {

		// With no values the accumulators still hold their start values, Long.MIN_VALUE and
		// Double.MAX_VALUE. Writing zeros keeps those extremes out of the stored slot.
		if (this.count == 0) {
			// check for the special case we'll have an measure period without
			// any values
			this.countSerie.write(0);
			this.maxSerie.write(0);
			this.minSerie.write(0);
			this.sumSerie.write(0);
		}
		else {
			this.countSerie.write(this.count);
			this.maxSerie.write(this.max);
			this.minSerie.write(this.min);
			this.sumSerie.write(this.sum);
		}
		// The reset makes any value added in the next period replace min and max.
		this.count = 0;
		this.max = Long.MIN_VALUE;
		this.min = Double.MAX_VALUE;
		this.sum = 0;
	}

	@Override
	public int countedElements() {
		// All counts, sizes, times and indexes come from sumSerie, which relies on the four
		// buffers staying in step.
		return sumSerie.countedElements();
	}

	@Override
	public int size() {
		return sumSerie.size();
	}

	@Override
	public void appendData(final double min, final double avg, final double max, final double sum, final double count) {
		// Bypasses the running accumulators and writes one slot directly. avg is accepted but not
		// stored, because getAvg computes it from sum and count.
		this.minSerie.write(min);
		this.maxSerie.write(max);
		this.sumSerie.write(sum);
		this.countSerie.write(count);
	}

	@Override
	public long getLatestTime() {
		return sumSerie.getLatestTime();
	}

	@Override
	public long getTime(final int position) {
		return sumSerie.getTime(position);
	}

	/** Transfer object. */
	private AggregatedTimeSeries transferObject = null;

	@Override
	AbstractTimeSeries getLatestTimeSeries() {

		// One transfer object is reused across calls, and its start time is copied only when it is
		// created. Each call replaces its four buffers with the current latest series of the inner
		// buffers.
		if (transferObject == null) {
			this.transferObject = new AggregatedTimeSeries(measure, intervalSize);
			this.transferObject.startTime = startTime;
		}

		this.transferObject.minSerie = this.minSerie.getLatestTimeSeries();
		this.transferObject.maxSerie = this.maxSerie.getLatestTimeSeries();
		this.transferObject.sumSerie = this.sumSerie.getLatestTimeSeries();
		this.transferObject.countSerie = this.countSerie.getLatestTimeSeries();

		return this.transferObject;
	}

	@Override
	public double getAvg(final int position) {
		// A start time of -1 means the series was never started, so every value getter returns 0.
		// Example: sum 10 and count 4 give 2.5, and a count of 0 gives 0 instead of a division by
		// zero.
		if (this.startTime == -1) return 0;
		return this.countSerie.get(position) == 0 ? 0 : this.sumSerie.get(position) / this.countSerie.get(position);
	}

	@Override
	public double getCount(final int position) {
		if (this.startTime == -1) return 0;
		return this.countSerie.get(position);
	}

	@Override
	public double getLastestAvg() {
		if (this.startTime == -1) return 0;
		// Divides the sum buffer's latest average by the count buffer's latest average, and
		// returns 0 when the latter is 0.
		return this.countSerie.getLastestAvg() == 0 ? 0 : this.sumSerie.getLastestAvg() / this.countSerie.getLastestAvg();
	}

	@Override
	public double getLastestCount() {
		if (this.startTime == -1) return 0;
		return this.countSerie.getLatest();
	}

	@Override
	public double getLastestMax() {
		if (this.startTime == -1) return 0;
		return this.maxSerie.getLatest();
	}

	@Override
	public double getLastestMin() {
		if (this.startTime == -1) return 0;
		return this.minSerie.getLatest();
	}

	@Override
	public double getLastestSum() {
		if (this.startTime == -1) return 0;
		return this.sumSerie.getLatest();
	}

	@Override
	public double getMax(final int position) {
		if (this.startTime == -1) return 0;
		return this.maxSerie.get(position);
	}

	@Override
	public double getMin(final int position) {
		if (this.startTime == -1) return 0;
		return this.minSerie.get(position);
	}

	@Override
	public double getSum(final int position) {
		if (this.startTime == -1) return 0;
		return this.sumSerie.get(position);
	}

	@Override
	public int getStartIndex() {
		return this.sumSerie.getStartIndex();
	}

	@Override
	public int getEndIndex() {
		return this.sumSerie.getEndIndex();
	}

	/**
	 * @return the number of inserted elements
	 */
	public int getInsertedElements() {
		return this.sumSerie.countedElements();
	}

	@Override
	public int getIndex(final long time) {
		return this.sumSerie.getIndex(time);
	}

	@Override
	public void setStartTime(final long starttime) {
		// The own startTime field is what getters and isInitialized check; the inner buffers get
		// the same value so their slot times line up.
		this.maxSerie.setStartTime(starttime);
		this.minSerie.setStartTime(starttime);
		this.countSerie.setStartTime(starttime);
		this.sumSerie.setStartTime(starttime);
		this.startTime = starttime;
	}


	@Override
	public double getThresholdUpperSevere() {
		// Falls back to the metric default when the measure's threshold is undefined or equal to
		// that default; otherwise returns the measure's own value. The three methods below follow
		// the same rule for their bound.
		if (Thresholds.isThresholdUndef(measure.getThresholdUpperSevere())
				|| measure.getThresholdUpperSevere() == measure.getMetric().getDefaultUpperSevere()) return measure.getMetric()
				.getDefaultUpperSevere();
		return measure.getThresholdUpperSevere();
	}

	@Override
	public double getThresholdLowerSevere() {
		if (Thresholds.isThresholdUndef(measure.getThresholdLowerSevere())
				|| measure.getThresholdLowerSevere() == measure.getMetric().getDefaultLowerSevere()) return measure.getMetric()
				.getDefaultLowerSevere();
		return measure.getThresholdLowerSevere();
	}

	@Override
	public double getThresholdUpperWarning() {
		if (Thresholds.isThresholdUndef(measure.getThresholdUpperWarning())
				|| measure.getThresholdUpperWarning() == measure.getMetric().getDefaultUpperWarning()) return measure.getMetric()
				.getDefaultUpperWarning();
		return measure.getThresholdUpperWarning();
	}

	@Override
	public double getThresholdLowerWarning() {
		if (Thresholds.isThresholdUndef(measure.getThresholdLowerWarning())
				|| measure.getThresholdLowerWarning() == measure.getMetric().getDefaultLowerWarning()) return measure.getMetric()
				.getDefaultLowerWarning();
		return measure.getThresholdLowerWarning();
	}

	@Override
	void setUpperIncident(final ThresholdIncidentRecord incommingIncident) {
		// A null record clears the upper incident without being filled in.
		if (incommingIncident == null) {
			this.upperIncident = incommingIncident;
			return;
		}
		this.upperIncident = getFilledIncident(incommingIncident, "upper bound exceeded");
	}

	private ThresholdIncidentRecord getFilledIncident(final ThresholdIncidentRecord incomming, final String postFix) {
		// The short message takes the form "<group key>/<metric key> : <measure key> <postFix>".
		// The passed record is changed in place and returned.
		String mid = measure.metricReference.getMetricGroupReference().getKeyId() + "/" + measure.metricReference.getKeyId();
		mid += " : " + measure.getKey();
		incomming.setShortMessage(mid + " " + postFix);
		incomming.setDescriptionValues(measure);
		return incomming;
	}

	@Override
	void setLowerIncident(final ThresholdIncidentRecord incommingIncident) {
		// null clears the lower incident; any other record is filled with the "lower bound
		// exceeded" suffix.
		if (incommingIncident == null) {
			this.lowerIncident = null;
			return;
		}
		this.lowerIncident = getFilledIncident(incommingIncident, "lower bound exceeded");
	}

	@Override
	void setNoIncident(final ThresholdIncidentRecord incidentRecord) {
		// Same pattern as the two setters above, with the "noincident" suffix.
		if (incidentRecord == null) {
			this.noIncident = null;
			return;
		}
		this.noIncident = getFilledIncident(incidentRecord, "noincident");
	}

	/**
	 * @return the lower incident record
	 */
	public ThresholdIncidentRecord getLowerIncident() {
		return this.lowerIncident;
	}

	/**
	 * @return the upper incident record
	 */
	public ThresholdIncidentRecord getUpperIncident() {
		return this.upperIncident;
	}

	@Override
	boolean isThresholdActive() {
		// Whether thresholds apply is left entirely to the measure.
		return measure.isThresholdActive();
	}

	/**
	 * Returns true if the position has value.
	 * 
	 * @param slot
	 *            the position
	 * @return true if there is a value at this position
	 */
	@Override
	public boolean hasValueForTime(final int slot) {
		// Answered from sumSerie alone, like the other index queries.
		return this.sumSerie.hasValueForTime(slot);
	}

	/**
	 * Returns true if the buffer is fully filled.
	 * 
	 * @return true if the buffer is filled
	 */
	public boolean isBufferFilled() {
		// if the count is bigger as 0 one slot was filled with data...
		return this.count > 0;
	}

	@Override
	public AbstractTimeSeries copy(final long from, final long to) {
		// Builds a new series for [from, to] whose interval is a coarser bucket width, picked so
		// that the window fits in about 90 buckets.
		AggregatedTimeSeries copy = null;
		long copyStartTime = -1;
		int startIndex = -1;
		int endIndex = -1;
		final long range = to - from;

		// A window starting at or before the recalculated start begins at index 0 and at that
		// start time. Otherwise the start is the slot holding from, and the copy starts at that
		// slot's time.
		if (from <= getRecalculatedStarttime()) {
			copyStartTime = getRecalculatedStarttime();
			startIndex = 0;
		}
		else {
			startIndex = getIndex(from);
			copyStartTime = getTime(startIndex);
		}
		endIndex = getIndex(to);
		// A negative end index means no upper bound; the loop below then stops at size().
		if (endIndex < 0) {
			endIndex = Integer.MAX_VALUE;
		}

		// too much history:
		if ((startIndex < 0) || ((from < getRecalculatedStarttime()) && (to < getRecalculatedStarttime()))) {
			// When the start index is invalid or the whole window lies before the recalculated
			// start, an empty series with the original interval is returned.
			final AggregatedTimeSeries ats = new AggregatedTimeSeries(measure, bufferSize, intervalSize);
			ats.setStartTime(getRecalculatedStarttime());
			return ats;
		}

		long aggregateWidth = 0;

		// Picks the smallest width whose 90-tick span covers the range. Example: a 2-hour range is
		// 7,200,000 ms, which exceeds the one-minute span of 5,400,000 but fits the five-minute
		// span of 27,000,000, so buckets are 5 minutes wide.
		if (range <= TEN_SECONDS_PER_TICK_DURATION) {
			aggregateWidth = TEN_SECONDS_PER_TICK_WIDTH;
		}
		else if (range <= ONE_MINUTE_PER_TICK_DURATION) {
			aggregateWidth = ONE_MINUTE_PER_TICK_WIDTH;
		}
		else if (range <= FIVE_MINUTE_PER_TICK_DURATION) {
			aggregateWidth = FIVE_MINUTE_PER_TICK_WIDTH;
		}
		else if (range <= TEN_MINUTE_PER_TICK_DURATION) {
			aggregateWidth = TEN_MINUTE_PER_TICK_WIDTH;
		}
		else if (range <= ONE_HOUR_PER_TICK_DURATION) {
			aggregateWidth = ONE_HOUR_PER_TICK_WIDTH;
		}
		else if (range <= SIX_HOURS_PER_TICK_DURATION) {
			aggregateWidth = SIX_HOURS_PER_TICK_WIDTH;
		}
		else if (range <= TWELVE_HOURS_PER_TICK_DURATION) {
			aggregateWidth = TWELVE_HOURS_PER_TICK_WIDTH;
		}
		else if (range <= ONE_DAY_PER_TICK_DURATION) {
			aggregateWidth = ONE_DAY_PER_TICK_WIDTH;
		}
		else {
			aggregateWidth = ONE_WEEK_PER_TICK_WIDTH;
		}

		// the copy uses the aggregate width as its interval size
		copy = new AggregatedTimeSeries(measure, bufferSize, aggregateWidth);
		// The copy needs its own start time so that its slots map to times.
		copy.setStartTime(copyStartTime);

		double curMin = 0;
		double curAvg = 0;
		double curMax = 0;
		double curSum = 0;
		double curCount = 0;

		int countAll = 0;
		int countValues = 0;

		int i;

		// Walks source slots from startIndex through endIndex inclusive, but never past size().
		for (i = startIndex; (i < size()) && (i <= endIndex); i++) {

			final double tmpCount = getCount(i);

			++countAll;

			// Empty slots add to countAll but not to countValues, so they stretch the bucket in
			// time without diluting its averages.
			if (tmpCount > 0) {
				curCount += tmpCount;
				curMin += getMin(i);
				curAvg += getAvg(i);
				curMax += getMax(i);
				curSum += getSum(i);

				++countValues;
			}

			// A bucket closes once the slots seen cover the width. Example: with a 10,000 ms
			// interval and a 60,000 ms width it closes every 6 slots. Each field is the mean over
			// non-empty slots, so sums of 10 and 20 in two of the six slots give 15. Slots left
			// over at the end that do not fill a whole bucket are not appended.
			if ((countAll * intervalSize) >= aggregateWidth) {
				// check if there were at least some values
				if (countValues == 0) {
					// A bucket with no data still gets a zero slot, so the copy keeps one slot per
					// bucket.
					copy.appendData(0, 0, 0, 0, 0);
				}
				else {
					copy.appendData(curMin / countValues, curAvg / countValues, curMax / countValues, curSum	/ countValues,
							curCount / countValues);
				}

				// Clears the accumulators for the next bucket.
				curMin = curMax = curAvg = curSum = curCount = 0;
				countAll = countValues = 0;
			}

		}

		return copy;
	}

	@Override
	public long getRecalculatedStarttime() {
		// Taken from countSerie, unlike the time and index queries, which use sumSerie.
		return this.countSerie.getRecalculatedStarttime();
	}

	@Override
	public boolean isStarttimeToRecalculate() {
		return this.countSerie.isStarttimeToRecalculate();
	}

	@Override
	public boolean isInitialized() {
		// Initialized means setStartTime has set a value other than -1.
		return startTime != -1;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("[ATS] " + measure.getMetricReference().getMetricGroupReference().getKeyId() + " | "
				+ measure.getMetricReference().getKeyId() + " | " + measure.toString());
		return buf.toString();
	}

	/**
	 * Returns the particular AggrType for adding measurement Data.
	 * 
	 * @return aggr type of the underlying data of the method
	 */
	@Override
	AggrType aggrTypeForAddMeasurement() {
		// Capture-based measures evaluated by occurrence, both method and web request, count
		// events, so they aggregate as count. All other measures use the metric's own aggregation
		// type.
		MetricInterface metric = measure.getMetric();
		if (measure instanceof MethodMeasure) {
			MethodMeasure methodMeasure = (MethodMeasure) measure;
			if (methodMeasure.isCaptureBased() && (methodMeasure.getEvaluation() == Measure.Evaluation.occurrence))
					return AggrType.count;
		}
		else if (measure instanceof WebrequestMeasure) {
			WebrequestMeasure servletMeasure = (WebrequestMeasure) measure;
			if (servletMeasure.isCaptureBased() && (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence))
					return AggrType.count;
		}
		return metric.getAggrType();
	}

	/**
	 * Returns the particular AggrType for getting max Data.
	 * 
	 * @return aggr type of the underlying data of the method
	 */
	@Override
	AggrType aggrTypeForMaxMeasurement() {
		MetricInterface metric = measure.getMetric();
		// Metrics that aggregate by count or sum keep that type. For any other metric,
		// capture-based occurrence measures use count and the rest use max.
		if ((metric.getAggrType() != AggrType.count) && (metric.getAggrType() != AggrType.sum)) {
			if (measure instanceof MethodMeasure) {
				MethodMeasure methodMeasure = (MethodMeasure) measure;
				if (methodMeasure.isCaptureBased() && (methodMeasure.getEvaluation() == Measure.Evaluation.occurrence))
						return AggrType.count;
			}
			else if (measure instanceof WebrequestMeasure) {
				WebrequestMeasure servletMeasure = (WebrequestMeasure) measure;
				if (servletMeasure.isCaptureBased() && (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence))
						return AggrType.count;
			}
			return AggrType.max;
		}
		return metric.getAggrType();
	}

	/**
	 * Returns the particular AggrType for getting min Data.
	 * 
	 * @return aggr type of the underlying data of the method
	 */
	@Override
	AggrType aggrTypeForMinMeasurement() {
		// Same occurrence check as the add case; the fallback here is min.
		if (measure instanceof MethodMeasure) {
			MethodMeasure methodMeasure = (MethodMeasure) measure;
			if (methodMeasure.isCaptureBased() && (methodMeasure.getEvaluation() == Measure.Evaluation.occurrence))
					return AggrType.count;
		}
		else if (measure instanceof WebrequestMeasure) {
			WebrequestMeasure servletMeasure = (WebrequestMeasure) measure;
			if (servletMeasure.isCaptureBased() && (servletMeasure.getEvaluation() == Measure.Evaluation.occurrence))
					return AggrType.count;
		}
		return AggrType.min;
	}

	/** The incident record. */
	private transient ThresholdIncidentRecord upperIncident = null;
	/**
	 * Transient, so these records are not carried through serialization.
	 */
	private transient ThresholdIncidentRecord lowerIncident = null;
	private transient ThresholdIncidentRecord noIncident = null;

	/**
	 * Package-level accessor for the record set by setNoIncident.
	 */
	ThresholdIncidentRecord getNoIncident() {
		return this.noIncident;
	}

	// flapping detection instance
	private transient FlappingDetection flappingDetection = new FlappingDetection();

	/**
	 * Both check overloads delegate to the same FlappingDetection instance, so its state history
	 * is shared between them.
	 */
	@Override
	FlappingDetection.State checkFlappingDetection(int state, boolean add) {
		return this.flappingDetection.check(state, add);
	}

	@Override
	FlappingDetection.State checkFlappingDetection(ClientServerConstants.Severity severity) {
		return this.flappingDetection.check(severity);
	}

	@Override
	ClientServerConstants.Severity getFlappingDetectionPrevSeverity() {
		// Maps the stored state id to a severity: 1 and 4 are informational, 2 is warning and 3 is
		// severe.
		switch (lastNotifiedState) {
			case 1:
			case 4:
				return ClientServerConstants.Severity.informational;
			case 2:
				return ClientServerConstants.Severity.warning;
			case 3:
				return ClientServerConstants.Severity.severe;
		}
		// Any other state id also maps to informational.
		return ClientServerConstants.Severity.informational;
	}

	@Override
	int getFlappingDetectionPrevState() {
		return this.lastNotifiedState;
	}

	@Override
	void setFlappingNotifiedSeverity(ClientServerConstants.Severity severity) {
		// Severities other than these three leave the stored state unchanged.
		switch (severity) {
			case informational:
				this.lastNotifiedState = 1;
				break;
			case severe:
				this.lastNotifiedState = 3;
				break;
			case warning:
				this.lastNotifiedState = 2;
				break;
			default:
				break;
		}
	}

	@Override
	void setFlappingNotifiedState(int state) {
		// Stores any int as is; values outside 1 to 4 are read back as informational by
		// getFlappingDetectionPrevSeverity.
		this.lastNotifiedState = state;
	}

	@Override
	void updateFlappingDetectionParams(int maxStateHistoryEntries, double flappingThresholdUp, double flappingThresholdDown) {
		// Only passes the history size and the start and stop thresholds on to the detector.
		flappingDetection.updateFlappingParams(maxStateHistoryEntries, flappingThresholdUp, flappingThresholdDown);
	}

	/**
	 * Unlike the threshold records above, this field is not transient.
	 */
	private IncidentRecord currentIncident = null;

	@Override
	public IncidentRecord getCurrentIncident() {
		return currentIncident;
	}

	@Override
	public void setCurrentIncident(IncidentRecord currentIncident) {
		this.currentIncident = currentIncident;
	}

}
