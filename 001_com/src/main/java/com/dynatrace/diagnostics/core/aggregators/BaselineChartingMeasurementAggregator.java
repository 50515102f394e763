/*
 * Reduces time-ordered baseline measurement points into coarser time buckets, using one
 * aggregation rule per test result type. An instance holds an end time and a list of tiers. For
 * cache updates the full default list applies, so older points get coarser buckets. For charting,
 * a single tier is picked from the requested range and used for every point. aggregate walks runs
 * of adjacent points that share a bucket, hands each run to aggregateRange, and writes the results
 * into the same list or into a separate one, while static helpers size caches from the default
 * tiers.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BaselineChartingMeasurementAggregator implements BaselineChartingMeasurementAggregatorInterface {

	/**
	 * Tiers run from coarsest to finest, by descending maxAgeMillis down to 0; they serve cache
	 * updates and the two sizing helpers.
	 */
	private static List<IntervalConfig> defaultIntervals = createDefaultIntervals();
	
	/**
	 * Same ordering as the default tiers plus 10-minute and 2-minute steps; each charting request
	 * uses only one entry of it.
	 */
	private static List<IntervalConfig> chartingIntervals = createChartingIntervals();
	
	/**
	 * Reference point for the age boundaries: a tier applies to points whose bucket starts before
	 * endTime minus its maxAgeMillis, aligned down.
	 */
	private final long endTime;
	
	private final List<IntervalConfig> intervals;
	
	/**
	 * When true, aggregate also appends the newest raw point if it lies after the last bucket
	 * start.
	 */
	private final boolean chartingResponse;
	
	public static BaselineChartingMeasurementAggregatorInterface newAggregatorForCacheUpdate(long endTime) {
		return new BaselineChartingMeasurementAggregator(endTime);
	}
	
	public static BaselineChartingMeasurementAggregatorInterface newAggregatorForChartingResponse(long endTime, long rangeMillis) {
		return new BaselineChartingMeasurementAggregator(endTime, rangeMillis);
	}
	
	protected BaselineChartingMeasurementAggregator(long endTime) {
		this.endTime = endTime;
		this.intervals = defaultIntervals;
		this.chartingResponse = false;
	}
	
	protected BaselineChartingMeasurementAggregator(long endTime, long rangeMillis) {
		this.endTime = endTime;
		this.intervals = selectIntervals(rangeMillis);
		this.chartingResponse = true;
	}
	
	/**
	 * Picks the first charting tier whose maxAgeMillis is below the range, as a one-element view.
	 * Example: a 2-day range skips the 30-day and 7-day tiers and stops at the 1-day tier, so
	 * charts use 60-minute buckets.
	 */
	private static List<IntervalConfig> selectIntervals(long rangeMillis) {
		int i=0;
		while(i<chartingIntervals.size() && chartingIntervals.get(i).maxAgeMillis >= rangeMillis) 
			++i;
		return chartingIntervals.subList(i, i+1);
	}

	/**
	 * Same selection as selectIntervals, returned in milliseconds. A range of exactly one hour
	 * passes the 1-hour tier (3,600,000 is not below itself) and lands on the 2-minute tier,
	 * giving 120,000.
	 */
	public static long getHighestAggregationInterval(long rangeMillis) {
		int i=0;
		while(i<chartingIntervals.size() && chartingIntervals.get(i).maxAgeMillis >= rangeMillis) 
			++i;
		return chartingIntervals.get(i).minutes * 60000l;
	}
	
	@Override
	public Map<TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>>
		aggregateResponse(Map<TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>> values)
	{
		// Each inner list is aggregated in place, so the caller's lists shrink and the same map
		// comes back.
		for(Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>> measurementsByMeasure : values.values()) {
			for(List<BaselineChartingMeasurement> list : measurementsByMeasure.values()) {
				aggregate(list, list);
			}
		}
		return values;
	}
	
	@Override
	public void aggregate(List<BaselineChartingMeasurement> src, List<BaselineChartingMeasurement> dst) {		
		// Empty input leaves dst untouched.
		if(src.isEmpty())
			return;
		
		// The type of the first point selects the rule for the whole list.
		TestResultType testResultType = src.get(0).getResultType();

		// this method should only get BASELINED-values. Handle other
		// result types gracefully
		if(!TestResultType.BASELINED.contains(testResultType)) {
			if(src != dst)
				dst.addAll(src);
			return; 
		}
		
		int outIndex = 0;
		int intervalIndex = 0;
		IntervalConfig config = intervals.get(intervalIndex);
		// outBoundary is where the current tier ends; a run whose aligned start reaches it moves
		// to the next finer tier. Example: with endTime at day 40 and the 30-day tier, points
		// before day 10 get daily buckets.
		long outBoundary = alignToInterval(endTime-config.maxAgeMillis, config.intervalMillis);
		BaselineChartingMeasurement last = null;
		BaselineChartingMeasurement agg = null;
		
		// Points merge only while they are adjacent and share a bucket, so src is expected in
		// ascending time order; tiers only advance and never step back.
		for(int runStart=0, runEnd, size=src.size(); runStart<size; runStart=runEnd) {
			last = src.get(runStart);
			long timestamp = alignToInterval(last.getTimeStamp(), config.intervalMillis);
			// Once the finest tier is passed, intervalIndex equals the size, and config stays at
			// the last tier for all later points. For charting the list has one entry, so every
			// point keeps that interval.
			while(timestamp >= outBoundary && intervalIndex < intervals.size()) {
				intervalIndex++;
				if(intervalIndex >= intervals.size())
					break;
				config = intervals.get(intervalIndex);
				outBoundary = alignToInterval(endTime-config.maxAgeMillis, config.intervalMillis);
				timestamp = alignToInterval(last.getTimeStamp(), config.intervalMillis);
			}
			
			// Extends the run while points align to the same bucket start; runEnd ends as the
			// first index of the next run.
			for(runEnd = runStart+1; runEnd<size; ++runEnd) {
				last = src.get(runEnd);
				if(alignToInterval(last.getTimeStamp(), config.intervalMillis) != timestamp)
					break;
			}
			
			// A null result, from an unhandled type or a Poisson run with no usable points,
			// produces no output for that bucket.
			agg = aggregateRange(src, runStart, runEnd, timestamp, testResultType);
			if(agg != null) {
				// Each run of at least one point writes at most one result, so outIndex never
				// exceeds runStart and in-place writes only overwrite entries already read.
				if(outIndex < dst.size()) 
					dst.set(outIndex++, agg);
				else
					dst.add(outIndex++, agg);
			}
		}

		// After the loop, last is the final source point. Results carry the aligned bucket start,
		// so a point at 10:07 in a 5-minute bucket yields 10:05, and the raw 10:07 point is then
		// added after it.
		if(chartingResponse && outIndex>0 && last != null) {
			BaselineChartingMeasurement high = agg != null ? agg : dst.get(outIndex-1);
			if(high != null) {
				if(last.getTimeStamp()> high.getTimeStamp()) {
					if(outIndex < dst.size()) 
						dst.set(outIndex++, last);
					else
						dst.add(outIndex++, last);
				}
			}
		}
		
		// In place, the leftover source entries after the written results are dropped; a separate
		// dst keeps any entries it already had past outIndex.
		if(src == dst)
			dst.subList(outIndex, dst.size()).clear();
	}

	/**
	 * Dispatches on type; any other type returns null and trips the assertion when assertions are
	 * enabled.
	 */
	private BaselineChartingMeasurement aggregateRange(List<BaselineChartingMeasurement> src, int from, int to, long ts, TestResultType testResultType) {
		switch(testResultType) {
			case BinomTest:
				return aggregateBinomial(src, from, to, ts, testResultType);
			case KSTest50:
			case KSTest90:
				return aggregateKolmogorov(src, from, to, ts, testResultType);
			case PoissonTest:
				return aggregatePoisson(src, from, to, ts, testResultType);
			default:
				assert(false) : "Should only aggregate baselined test result types";
		}
		return null;
	}
	
	/**
	 * Once a significant point appears, only significant points count: sums from earlier
	 * non-significant points are reset, later ones are skipped, and the result is the
	 * observation-weighted mean, flagged significant. Otherwise actual is the observation-weighted
	 * mean of all points, e.g. (10 obs, 0.2) and (30 obs, 0.4) give (2+12)/40 = 0.35. Expected
	 * then averages only points whose expected is not NaN, and is NaN if none are.
	 */
	private BaselineChartingMeasurement aggregateBinomial(List<BaselineChartingMeasurement> src, int from, int to, long ts, TestResultType testResultType) {
		int actualObservations = 0;
		
		int expectedObservations = 0;
		
		int significantObservations = 0;
		float significantActual = 0.0f;
		float significantExpected = 0.0f;
		int significantCount = 0;
		
		BaselineChartingMeasurement firstSignificant = null; 
		for(int j = from; j<to; ++j) {
			BaselineChartingMeasurement point = src.get(j);
			int observations = point.getObservations();
			boolean significant = point.isSignificant();
			if(significant) {
				if(firstSignificant == null) {
					firstSignificant = point; 
					significantActual = 0.0f;
					significantExpected = 0.0f;
				}
				significantActual += observations * point.getActual();
				significantExpected += observations * point.getExpected();
				significantObservations += observations;
				++significantCount;
			} else if(firstSignificant == null) {
				float actual = point.getActual();
				actualObservations += observations; 
				significantActual += actual * observations;
				float expected = point.getExpected();
				if(!Float.isNaN(expected)) {
					expectedObservations += observations;
					significantExpected += expected * observations;
				}
			}
		}
		
		if(firstSignificant != null) {
			assert(significantObservations > 0);
			// A lone significant point already on the bucket start is kept and only loses its
			// bounds.
			if(firstSignificant.getTimeStamp() == ts && significantCount == 1)
				return BaselineChartingMeasurementFactory.createWithoutUpperLower(firstSignificant);
			
			float actual = significantActual / significantObservations; 
			float expected = significantExpected / significantObservations; 
			return BaselineChartingMeasurementFactory.create(testResultType, ts, significantObservations, actual, expected, Float.NaN, Float.NaN, true);
			
		} else {
			float actual = actualObservations > 0 ? (significantActual / actualObservations) : Float.NaN; 
			float expected = expectedObservations > 0 ? (significantExpected / expectedObservations) : Float.NaN;
			return BaselineChartingMeasurementFactory.create(testResultType, ts, actualObservations, actual, expected, Float.NaN, Float.NaN, false);
		}
	}	
	
	
	/**
	 * Reduces a run to observation-weighted medians. The first pass decides which points take part
	 * and counts them: all points, or, once a significant point appears, only significant points
	 * from it on.
	 */
	private BaselineChartingMeasurement aggregateKolmogorov(List<BaselineChartingMeasurement> src, int from, int to, long ts, TestResultType testResultType) {
		boolean hasSignificant = false;
		int significantCount = 0;
		BaselineChartingMeasurement singleSignificantMeasurement = null;
		
		for(int j = from; j<to; ++j) {
			BaselineChartingMeasurement point = src.get(j);
			if(hasSignificant) {
				if(point.isSignificant())
					++significantCount;
				
			// first significant point found: restart counting with it
			} else if(point.isSignificant()) {
				hasSignificant = true;
				significantCount = 1;
				singleSignificantMeasurement = point;
				
			// no significant point found so far: count all points 
			} else {
				++significantCount;
				// Without significant points, the first point is remembered for the single-point
				// case.
				if(singleSignificantMeasurement == null)
					singleSignificantMeasurement = point;

			}
		}
		assert(significantCount >= 1);
		
		// Only an empty range leaves the count at zero, which yields no output.
		if(significantCount < 1) 
			return null;
		
		// A single participating point is reused: kept when it sits on the bucket start, else
		// rebuilt at ts with its values and no bounds.
		if(significantCount == 1 && singleSignificantMeasurement != null) {
			if(singleSignificantMeasurement.getTimeStamp() == ts) {
				return BaselineChartingMeasurementFactory.createWithoutUpperLower(singleSignificantMeasurement);
			}
		
			return BaselineChartingMeasurementFactory.create(
					singleSignificantMeasurement.getResultType(), ts, singleSignificantMeasurement.getObservations(), 
					singleSignificantMeasurement.getActual(), singleSignificantMeasurement.getExpected(), 
					Float.NaN, Float.NaN, hasSignificant);
		}
		
		BaselineChartingMeasurement[] significantMeasurement = new BaselineChartingMeasurement[significantCount];
		int index = 0;
		int actualObservations = 0;
		int expectedObservations = 0;
		// The second pass collects the same points the first pass chose; the index check keeps
		// writes inside the array sized there.
		for(int j = from; j<to; j++) {
			BaselineChartingMeasurement m = src.get(j);
			if(hasSignificant && !m.isSignificant())
				continue;
			if(index >= significantCount) {
				assert(false);
				break;
			}
			
			significantMeasurement[index++] = m;
			int observations = m.getObservations();
			
			// The totals for actual and expected each skip points where that value is NaN, and
			// their halves become the median marks.
			if(!Float.isNaN(m.getActual()))
				actualObservations += observations;
			
			if(!Float.isNaN(m.getExpected()))
				expectedObservations += observations;
		}		
		
		float actual = 0;
		// Walks points by ascending actual until the cumulative observations exceed half the
		// total. Example: actual 100 (2 obs), 200 (3 obs), 500 (1 obs): half is 3, the count
		// reaches 2 then 5, so the median is 200.
		Arrays.sort(significantMeasurement, BaselineChartingMeasurement.BY_ACTUAL_COMPARATOR);
		int count = 0;
		int median = actualObservations / 2; 
		for(index=0; index < significantCount; ++index) {
			BaselineChartingMeasurement m = significantMeasurement[index];
			actual = m.getActual();
			count += m.getObservations();
			if(count>median)
				break;
		}
		
		float expected = 0;
		Arrays.sort(significantMeasurement, BaselineChartingMeasurement.BY_EXPECTED_COMPARATOR);
		count = 0;
		median = expectedObservations / 2;
		for(index = 0; index < significantCount; ++index) {
			BaselineChartingMeasurement m = significantMeasurement[index];
			expected = m.getExpected();
			count += m.getObservations();
			if(count>median)
				break;
		}
		
		// The result counts the observations of points with a non-NaN actual.
		return BaselineChartingMeasurementFactory.create(
				testResultType, ts, actualObservations, actual, expected, 
				Float.NaN, Float.NaN, hasSignificant);
	}	

	/**
	 * Combines a run as an observation-weighted harmonic mean of actual: each point weighs
	 * observations/actual, and actual = sum(observations)/sum(weights). For example, 10 obs at 2
	 * (weight 5) and 10 obs at 10 (weight 1) give 20/6 ≈ 3.33.
	 */
	private BaselineChartingMeasurement aggregatePoisson(List<BaselineChartingMeasurement> src, int from, int to, long ts, TestResultType testResultType) {
		// a single point that already sits on the target timestamp is kept as is
		if(to == from + 1) {
			BaselineChartingMeasurement point = src.get(from);
			if(point.getTimeStamp() == ts)
				return point;
		}
		
		float weightFactors = 0;
		float sum = 0;
		
		float sigWeightFactors = 0;
		float anomSum = 0;
		float upperSum = 0;
		float lowerSum = 0;
		
		int totalObservations = 0;
		for(int j=from; j<to; ++j) {
			BaselineChartingMeasurement point = src.get(j);
			int observations = point.getObservations();
			totalObservations += observations;
			
			float actual = point.getActual();
			// Points with no observations or a non-positive actual would give an infinite or
			// non-positive weight, so they are left out of the means but still count in
			// totalObservations.
			boolean faulty = observations < 1 || actual <= 0;
			
			if(faulty) 
				continue;
			
			float weightFactor = observations / actual;
			weightFactors += weightFactor;
			sum += observations;

			float expected = point.getExpected();
			float upper = point.getUpper();
			float lower = point.getLower();
				
			// Expected and the bounds average only over significant points, using the same
			// weights; with none they stay NaN.
			if(point.isSignificant()) {
				sigWeightFactors += weightFactor;
				anomSum += expected * weightFactor;
				upperSum += upper * weightFactor;
				lowerSum += lower * weightFactor;
			}
		}
		
		if(weightFactors <= 0)
			return null;
		
		float actual = (sum/weightFactors);
		float expected = sigWeightFactors > 0 ? anomSum / sigWeightFactors : Float.NaN;
		float upper = sigWeightFactors > 0 ? upperSum / sigWeightFactors : Float.NaN;
		float lower = sigWeightFactors > 0 ? lowerSum / sigWeightFactors : Float.NaN;
		// Passing all three values lets the factory build a point with bounds when every one of
		// them is set.
		return BaselineChartingMeasurementFactory.create(testResultType, ts, totalObservations, actual, expected, upper, lower);
	}	
	
	/**
	 * Rounds down to a multiple of ms for non-negative ts, e.g. 10:07 with 5 minutes gives 10:05.
	 */
	private static long alignToInterval(long ts, long ms) {
		return (ts / ms) * ms;
	}

	/**
	 * Walks the default tiers from finest to coarsest and treats days as a count of slots. Each
	 * tier takes up to its slot count (its age span divided by its minutes), and the minutes those
	 * slots cover are summed. Example: 100 gives 60 one-minute slots (60 minutes), then 40 of the
	 * 60 five-minute slots (200 minutes), so 260; the coarsest tier takes whatever remains.
	 */
	public static int getNumberOfMinutesForCache(int days) {
		int sum = 0;
		for(int i=defaultIntervals.size()-1; i>=0 && days>0; --i) {
			// how long does data stay in current interval?
			long cacheDays = i>0 
				? (defaultIntervals.get(i-1).maxAgeMillis-defaultIntervals.get(i).maxAgeMillis) / 60000l / defaultIntervals.get(i).minutes 
				: days;
			cacheDays = Math.min(cacheDays, days);
			days -= cacheDays;
			cacheDays *= defaultIntervals.get(i).minutes;
			sum += cacheDays;
		}
		return sum;
	}

	/**
	 * Works the other way round: days is treated as minutes, each tier takes up to its span in
	 * minutes, and the slots it fills are summed with any partial slot truncated. Example: 100
	 * gives 60 slots for the first 60 minutes and 40/5 = 8 five-minute slots, so 68.
	 */
	public static int getNumberOfTimeslots(int days)
	{
		int sum = 0;
		for(int i=defaultIntervals.size()-1; i>=0 && days>0; --i)
		{
			// how long does data stay in current interval?
			long cacheDays = i>0
					? (defaultIntervals.get(i-1).maxAgeMillis-defaultIntervals.get(i).maxAgeMillis) / 60000l
					: days;
			cacheDays = Math.min(cacheDays, days);
			days -= cacheDays;
			cacheDays = cacheDays / defaultIntervals.get(i).minutes;
			sum += cacheDays;
		}
		return sum;
	}

	private static List<IntervalConfig> createDefaultIntervals() {
		List<IntervalConfig> intervals = New.ArrayList();
		intervals.add(new IntervalConfig(1440,30 * 24 * 3600 * 1000L));	// >30 days: 1day
		intervals.add(new IntervalConfig( 360, 7 * 24 * 3600 * 1000L));	// >7 days:  6hours
		intervals.add(new IntervalConfig(  60, 1 * 24 * 3600 * 1000L));	// >24hours: 1hour
		intervals.add(new IntervalConfig(  30, 12 * 3600 * 1000L));		// >12hours: 30min
		intervals.add(new IntervalConfig(  15,  6 * 3600 * 1000L));		// >6hours:  15min
		intervals.add(new IntervalConfig(   5,  1 * 3600 * 1000L));		// >1hour:   5min
		intervals.add(new IntervalConfig(   1,  0));					// rest:     1min
		return intervals;
	}
	
	private static List<IntervalConfig> createChartingIntervals() {
		List<IntervalConfig> intervals = New.ArrayList();
		intervals.add(new IntervalConfig(1440,30 * 24 * 3600 * 1000L));	// >30 days: 1day
		intervals.add(new IntervalConfig( 360, 7 * 24 * 3600 * 1000L));	// >7 days:  6hours
		intervals.add(new IntervalConfig(  60, 1 * 24 * 3600 * 1000L));	// >24hours: 1hour
		intervals.add(new IntervalConfig(  30, 12 * 3600 * 1000L));		// >12hours: 30min
		intervals.add(new IntervalConfig(  15,  6 * 3600 * 1000L));		// >6hours:  15min
		intervals.add(new IntervalConfig(  10,  3 * 3600 * 1000L));		// >3hour:   10min
		intervals.add(new IntervalConfig(   5,  1 * 3600 * 1000L));		// >1hour:   5min
		intervals.add(new IntervalConfig(   2,  1800 * 1000L));			// >30min:   2min
		intervals.add(new IntervalConfig(   1,  0));					// rest:     1min
		return intervals;
	}

	/**
	 * One tier: bucket width in minutes and milliseconds, and the age beyond which the tier
	 * applies.
	 */
	private static class IntervalConfig {
		final int minutes;
		final long intervalMillis;
		final long maxAgeMillis;
		
		IntervalConfig(int minutes, long maxAgeMillis) {
			this.minutes = minutes;
			this.intervalMillis = minutes * 60 * 1000L;
			this.maxAgeMillis = maxAgeMillis;
		}
	}
}
