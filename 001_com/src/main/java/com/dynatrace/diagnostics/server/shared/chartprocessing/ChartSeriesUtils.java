/*
 * Computes summary values over chart series and their records: maxima, minima, item counts,
 * medians and one aggregate per AggregationType, optionally limited to a timeframe resolved
 * against a supplied current time. The aggregation entry points all funnel into the
 * Collection-based getValueForAggregationType, which switches on the Aggregation and calls one
 * private helper. Each helper resolves start and end from the timeframe once and skips records
 * outside them. When useStatistical is true, StatisticalChartRecord instances contribute their
 * stored sum, count, min or max instead of their Y value. merge uses the same aggregation to
 * combine records that share an X.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ChartSeriesUtils {

	/**
	 * Built once at class initialisation; emptySeries hands out this same instance on every call,
	 * while createEmptySeries builds a fresh one each time.
	 */
	private static final ChartSeries<Double> EMPTY_SERIES = createEmptySeries();

	/**
	 * @return a singleton instance of an empty {@link ChartSeries}
	 */
	public static ChartSeries<Double> emptySeries() {
		return EMPTY_SERIES;
	}

	/**
	 * @return a new {@link DefaultChartSeries} with no records
	 */
	public static ChartSeries<Double> createEmptySeries() {
		// create an empty chart source
		LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier("", //$NON-NLS-1$
				"", "", "", "", "", "", "", "", "", //$NON-NLS-1$
				MeasureType.Measure, null);

		// The source is fully populated with fixed settings (black color, no unit, 10 second rate,
		// average aggregation, a live session reference and UUID(1, 1)); the series built from it
		// holds no records.
		UmiChartSource source = new UmiChartSource(umi, "",
				RgbColors.BLACK, Unit.none, DisplayRates.RATE_10S, false,
				AggregationTypes.AVG, new UUID(1, 1), new LiveSessionReference(),
				MeasureType.Measure);

		return new DefaultChartSeries<>(source);
	}

	public static int getMaxItemCount(List<ChartSeries<Double>> chartSourceData) {
		// An empty list, or a list whose series all have no records, yields 0.
		int maxItemCount = 0;
		if (!chartSourceData.isEmpty()) {
			for (ChartSeries<Double> serie : chartSourceData) {
				maxItemCount = Math.max(maxItemCount, serie.getRecords().size());
			}
		}
		return maxItemCount;
	}

	public static double getMaxValue(ChartSeries<Double> series) {
		// An empty series yields 0 because the running maximum starts at 0.
		double maxFound = 0;
		for (ChartRecord<Double> rec : series.getRecords().getAll()) {
			maxFound = Math.max(maxFound, rec.getY());
		}
		return maxFound;
	}
	
	public static double getMaxValue(ChartSeries<Double> series, LocationIndependentTimeframe timeframe, long currentTime) {
		double maxFound = 0;
		// Both bounds are resolved once from currentTime and compared inclusively, so a record
		// exactly at the start or end counts.
		long startTimestamp = timeframe.getStartTime(currentTime);
		long endTimestamp = timeframe.getEndTime(currentTime);
		for (ChartRecord<Double> rec : series.getRecords().getAll()) {
			if (rec.getX() >= startTimestamp && rec.getX() <= endTimestamp) {
				maxFound = Math.max(maxFound, rec.getY());
			}
		}
		return maxFound;
	}

	public static double getMinValue(ChartSeries<Double> series) {
		// The running minimum starts at Integer.MAX_VALUE, so an empty series returns
		// 2147483647.0.
		double minFound = Integer.MAX_VALUE;
		for (ChartRecord<Double> rec : series.getRecords().getAll()) {
			minFound = Math.min(minFound, rec.getY());
		}
		return minFound;
	}
	
	public static double getMinValue(ChartSeries<Double> series, LocationIndependentTimeframe timeframe, long currentTime) {
		double minFound = Integer.MAX_VALUE;
		long startTimestamp = timeframe.getStartTime(currentTime);
		long endTimestamp = timeframe.getEndTime(currentTime);
		for (ChartRecord<Double> rec : series.getRecords().getAll()) {
			// Records outside the inclusive bounds leave the minimum untouched; if none lie
			// inside, the result stays at Integer.MAX_VALUE.
			if (rec.getX() >= startTimestamp && rec.getX() <= endTimestamp) {
				minFound = Math.min(minFound, rec.getY());
			}
		}
		return minFound;
	}

	public static double getMaxValue(List<ChartSeries<Double>> source) {
		// Takes the largest of the per-series maxima; because each series also starts from 0, an
		// empty list or a list of empty series gives 0.
		double maxFound = 0;
		for (ChartSeries<Double> s : source) {
			maxFound = Math.max(ChartSeriesUtils.getMaxValue(s), maxFound);
		}
		return maxFound;
	}
	
	public static double getMaxValue(List<ChartSeries<Double>> source, LocationIndependentTimeframe timeframe, long currentTime) {
		double maxFound = 0;
		for (ChartSeries<Double> s : source) {
			maxFound = Math.max(ChartSeriesUtils.getMaxValue(s, timeframe,
					currentTime), maxFound);
		}
		return maxFound;
	}

	public static double getMinValue(List<ChartSeries<Double>> source) {
		// Combines the per-series minima with a running value that starts at 0; for example,
		// series minima of -4 and 2 give -4.
		double minFound = 0;
		for (ChartSeries<Double> s : source) {
			minFound = Math.min(ChartSeriesUtils.getMinValue(s), minFound);
		}
		return minFound;
	}

	public static double getMinValue(List<ChartSeries<Double>> source, LocationIndependentTimeframe timeframe, long currentTime) {
		double minFound = 0;
		for (ChartSeries<Double> s : source) {
			minFound = Math.min(ChartSeriesUtils.getMinValue(s, timeframe,
					currentTime), minFound);
		}
		return minFound;
	}

	public static double getValueForAggregationType(AggregationType aggregationType, ChartSeries<Double> chartSeries) {
		// Delegates with useStatistical set to true, so statistical records contribute their
		// stored statistics.
		return getValueForAggregationType(aggregationType, chartSeries, true);
	}

	/**
	 * Aggregates all given samples into a single value with the given aggregation type
	 *
	 * @param aggregationType
	 * @param chartSeries
	 * @param useStatistical
	 * 		if set to <code>true</code>, aggregation will take into account that samples might be {@link StatisticalChartRecord} instances.
	 * 		If not, a {@link StatisticalChartRecord} is treated as a single record.
	 */
	public static double getValueForAggregationType(AggregationType aggregationType, ChartSeries<Double> chartSeries,
			boolean useStatistical) {
		// Uses a custom timeframe from 0 to Long.MAX_VALUE with current time 0, so every record
		// with a non-negative X is included.
		return getValueForAggregationType(aggregationType, chartSeries, Timeframes.createCustom(0, Long.MAX_VALUE), 0,
				useStatistical);
	}

	/**
	 * Aggregates all given samples into a single value with the given aggregation type
	 *
	 * @param aggregationType
	 * @param chartSeries
	 * @param useStatistical
	 * 		if set to <code>true</code>, aggregation will take into account that samples might be {@link StatisticalChartRecord} instances.
	 * 		If not, a {@link StatisticalChartRecord} is treated as a single record.
	 */
	public static double getValueForAggregationType(AggregationType aggregationType, ChartSeries<Double> chartSeries,
			LocationIndependentTimeframe timeframe, long currentTime, boolean useStatistical) {

		// Unwraps the series' record list and aggregates it directly; the list is only read.
		return getValueForAggregationType(aggregationType, chartSeries.getRecords().getAll(), timeframe, currentTime,
				useStatistical);
	}

	public static double getValueForAggregationType(
			AggregationType aggType,
			Collection<ChartRecord<Double>> samples,
			LocationIndependentTimeframe timeframe,
			long currentTime, boolean useStatistical) {

		// Pct, and any aggregation without a case, leave 0.0 as the result; with assertions
		// enabled, Pct raises an AssertionError instead.
		double attributeValue = 0.0;
		Aggregation agg = aggType.getAggregation();
		switch (agg) {
			case Last:
				attributeValue = calcLast(samples, timeframe, currentTime);
				break;
			case Pct:
				assert false : "Percentile cannot be calculated at this point!";
				break;
			case Avg:
				attributeValue = averageValue(samples, timeframe, currentTime, useStatistical);
				break;
			case Max:
				attributeValue = maxValueOf(samples, timeframe, currentTime, useStatistical);
				break;
			case Min:
				attributeValue = minValueOf(samples, timeframe, currentTime, useStatistical);
				break;
			case Count:
				attributeValue = countValues(samples, timeframe, currentTime, useStatistical);
				break;
			case Sum:
				attributeValue = sumValues(samples, timeframe, currentTime, useStatistical);
				break;
			default:
				break;
		}
		return attributeValue;
	}

	public static List<ChartRecord<Double>> merge(AggregationType targetAggregation, Collection<ChartRecord<Double>> first,
			Collection<ChartRecord<Double>> second) {

		// All records of both collections are pooled and sorted by their natural ordering; the
		// duplicate check below relies on that ordering placing records with equal X next to each
		// other.
		List<ChartRecord<Double>> result = new ArrayList<>(first.size() + second.size());
		result.addAll(first);
		result.addAll(second);
		Collections.sort(result);

		ChartRecord<Double> previous = null;

		for (int i = 0; i < result.size(); ++i) {
			ChartRecord<Double> current = result.get(i);

			// Example with X values 1, 2, 2, 3: at i = 2 the second record with X 2 is removed,
			// the combined record replaces index 1, and i is stepped back so the next iteration
			// reads index 2, which now holds X 3. The combined record becomes previous, so a third
			// record with the same X is folded into it as well.
			if (previous != null && previous.getX() == current.getX()) {
				// merge 
				result.remove(i);

				// Two statistical records are combined by their own merge. Any other pair is
				// reduced to one DefaultChartRecord whose Y is targetAggregation over just the
				// two. The timeframe from X to X + 1 lets both records pass the range check, and
				// useStatistical false makes the aggregation ignore stored statistics.
				if (current instanceof StatisticalChartRecord && previous instanceof StatisticalChartRecord) {
					current = ((StatisticalChartRecord) current).merge((StatisticalChartRecord) previous);
				} else {
					current = new DefaultChartRecord<>(current.getX(), getValueForAggregationType(targetAggregation,
							Arrays.asList(current, previous), new CustomTimeframe(current.getX(), current.getX() + 1),
							current.getX(), false));
				}

				result.set(i - 1, current);
				--i;
			}
			previous = current;
		}

		return result;
	}

	public static double getValueForAggregationType(
			AggregationType aggType,
			ChartSeries<Double> samples,
			LocationIndependentTimeframe timeframe,
			long currentTime) {
		return getValueForAggregationType(aggType, samples, timeframe, currentTime, false);
	}

	/**
	 * Returns the Y of the last record, in iteration order, whose X lies inclusively between the
	 * resolved bounds, or NaN when none does. useStatistical plays no part, and nothing is sorted,
	 * so the result is the latest value in time only if the collection is already in time order.
	 */
	public static double calcLast(Collection<ChartRecord<Double>> samples,
			LocationIndependentTimeframe timeframe, long currentTime) {

		long from = timeframe.getStartTime(currentTime);
		long to = timeframe.getEndTime(currentTime);

		double typeResult = Double.NaN;

		// find the samples for the selected type
		for (ChartRecord<Double> record : samples) {
			long timestamp = record.getX();
			// check if the timestamp is in the given range
			if (timestamp < from || timestamp > to) {
				continue;
			}
			typeResult = record.getY();
		}

		return typeResult;
	}

	private static double sumValues(Collection<ChartRecord<Double>> samples,
			LocationIndependentTimeframe timeframe, long currentTime, boolean useStatistical) {
		// An empty collection gives NaN; when records exist but none fall in range, the sum stays
		// 0.0.
		if (samples.isEmpty()) {
			return Double.NaN;
		}

		long from = timeframe.getStartTime(currentTime);
		long to = timeframe.getEndTime(currentTime);

		double typeResult = 0.0;

		// find the samples for the selected type
		for (ChartRecord<Double> record : samples) {
			// check if the timestamp is in the given range
			if (!record.isWithin(from, to)) {
				continue;
			}

			// For a statistical record the stored sum is added in place of its Y.
			if (useStatistical && ChartRecord.ChartRecordType.statisticalRecord == record.getChartRecordType()) {
				typeResult += ((StatisticalChartRecord) record).getSum();
			} else {
				typeResult += record.getY();
			}
		}

		return typeResult;
	}

	private static double countValues(Collection<ChartRecord<Double>> samples,
			LocationIndependentTimeframe timeframe, long currentTime, boolean useStatistical) {
		// Unlike the other helpers, an empty collection yields 0.0 rather than NaN.
		if (samples.isEmpty()) {
			return 0.0;
		}

		long from = timeframe.getStartTime(currentTime);
		long to = timeframe.getEndTime(currentTime);

		double typeResult = 0.0;

		// find the samples for the selected type
		for (ChartRecord<Double> record : samples) {
			// check if the timestamp is in the given range
			if (!record.isWithin(from, to)) {
				continue;
			}

			// A statistical record adds its stored count; a plain record adds its Y value to the
			// total.
			if (useStatistical && ChartRecord.ChartRecordType.statisticalRecord == record.getChartRecordType()) {
				typeResult += ((StatisticalChartRecord) record).getCount();
			} else {
				typeResult += record.getY();
			}
		}

		return typeResult;
	}

	private static double minValueOf(Collection<ChartRecord<Double>> samples,
			LocationIndependentTimeframe timeframe, long currentTime, boolean useStatistical) {
		if (samples.isEmpty()) {
			return Double.NaN;
		}

		long from = timeframe.getStartTime(currentTime);
		long to = timeframe.getEndTime(currentTime);

		// Starting at positive infinity lets the first in-range value win. If no record is in
		// range, the infinity is turned into NaN below, matching the empty case.
		double typeResult = Double.POSITIVE_INFINITY;

		// find the samples for the selected type
		for (ChartRecord<Double> record : samples) {
			// check if the timestamp is in the given range
			if (!record.isWithin(from, to)) {
				continue;
			}

			if (useStatistical && ChartRecord.ChartRecordType.statisticalRecord == record.getChartRecordType()) {
				typeResult = Math.min(typeResult, ((StatisticalChartRecord) record).getMin());
			} else {
				typeResult = Math.min(typeResult, record.getY());
			}
		}

		if (Double.isInfinite(typeResult)) {
			typeResult = Double.NaN;
		}

		return typeResult;
	}

	private static double maxValueOf(Collection<ChartRecord<Double>> samples,
			LocationIndependentTimeframe timeframe, long currentTime, boolean useStatistical) {
		if (samples.isEmpty()) {
			return Double.NaN;
		}

		long from = timeframe.getStartTime(currentTime);
		long to = timeframe.getEndTime(currentTime);

		// Mirrors minValueOf, starting from negative infinity and using each statistical record's
		// stored max.
		double typeResult = Double.NEGATIVE_INFINITY;

		// find the samples for the selected type
		for (ChartRecord<Double> record : samples) {
			// check if the timestamp is in the given range
			if (!record.isWithin(from, to)) {
				continue;
			}

			if (useStatistical && ChartRecord.ChartRecordType.statisticalRecord == record.getChartRecordType()) {
				typeResult = Math.max(typeResult, ((StatisticalChartRecord) record).getMax());
			} else {
				typeResult = Math.max(typeResult, record.getY());
			}
		}

		if (Double.isInfinite(typeResult)) {
			typeResult = Double.NaN;
		}

		return typeResult;
	}

	private static double averageValue(Collection<ChartRecord<Double>> samples,
			LocationIndependentTimeframe timeframe, long currentTime, boolean useStatistical) {
		if (samples.isEmpty()) {
			return Double.NaN;
		}

		long from = timeframe.getStartTime(currentTime);
		long to = timeframe.getEndTime(currentTime);

		double typeResult = 0.0;
		int count = 0;
		// find the samples for the selected type
		for (ChartRecord<Double> record : samples) {
			// check if the timestamp is in the given range
			if (!record.isWithin(from, to)) {
				continue;
			}

			// Sum and count are kept separately so that a statistical record is weighted by its
			// sample count. For example, a plain Y of 10 plus a statistical record with sum 30 and
			// count 3 gives 40 / 4 = 10.
			if (useStatistical && ChartRecord.ChartRecordType.statisticalRecord == record.getChartRecordType()) {
				StatisticalChartRecord statisticalChartRecord = (StatisticalChartRecord) record;
				typeResult += statisticalChartRecord.getSum();
				count += statisticalChartRecord.getCount();
			} else {
				typeResult += record.getY();
				count += 1;
			}
		}

		// With a single sample the sum already equals the average; with no sample in range, the
		// 0.0 sum is returned unchanged.
		if (count > 1) {
			typeResult = typeResult / count;
		}

		return typeResult;
	}

	public static double computeMedian(Collection<ChartRecord<Double>> chartRecords) {

		// Only the Y values are collected; X is ignored.
		ArrayList<Double> samples = new ArrayList<>(chartRecords.size());
		for (ChartRecord<Double> record : chartRecords) {
			samples.add(record.getY());
		}
		return computeMedian(samples);
	}

	public static double computeMedian(List<Double> samples) {
		double median = 0;

		// Sorts the passed list in place, so the caller's list order changes. An empty list takes
		// the even branch, reads index 0 and throws IndexOutOfBoundsException.
		Collections.sort(samples);

		int numSamples = samples.size();
		// Example: 3, 1, 2, 5 sorts to 1, 2, 3, 5 and gives (3 + 2) / 2 = 2.5; 4, 1, 9 sorts to 1,
		// 4, 9 and gives the middle element 4.
		if (numSamples % 2 == 0) {
			// take average of both middle samples if list length is even
			median = (samples.get(numSamples / 2) + samples.get(numSamples / 2 - 1)) / 2;
		} else {
			median = samples.get((numSamples - 1) / 2);
		}

		return median;
	}

	/**
	 * The double cast through List<?> returns the same list object without checking element types,
	 * so a wrong T only shows up when an element is used.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<ChartSeries<T>> castList(List<ChartSeries<?>> chartSeries) {
		if (chartSeries == null) {
			throw new IllegalArgumentException("'chartSeries' is null.");
		}
		return (List<ChartSeries<T>>) (List<?>) chartSeries;
	}
}
