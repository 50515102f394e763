package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents measurement retrieved for the purpose of charting baseline graphs.
 */
public interface BaselineChartingMeasurement {

	/**
	 * Comparator for instances implementing {@link BaselineChartingMeasurement}, these objects are ordered by the
	 * measurements time stamp in ascending order.
	 */
	Comparator<BaselineChartingMeasurement> BY_TIMESTAMP_COMPARATOR = new Comparator<BaselineChartingMeasurement>() {

		@Override
		public int compare(final BaselineChartingMeasurement measurement1, final BaselineChartingMeasurement measurement2) {
			return CompareUtils.compareLong(measurement1.getTimeStamp(), measurement2.getTimeStamp());
		}
	};

	/**
	 * Comparator for instances implementing {@link BaselineChartingMeasurement}, these objects are ordered by the
	 * measurements actual values.
	 */
	Comparator<BaselineChartingMeasurement> BY_ACTUAL_COMPARATOR = new Comparator<BaselineChartingMeasurement>() {

		@Override
		public int compare(final BaselineChartingMeasurement measurement1, final BaselineChartingMeasurement measurement2) {
			// Float.compare gives a total order, placing NaN above every value and -0.0 before
			// 0.0, which a plain less-than comparison does not.
			return Float.compare(measurement1.getActual(), measurement2.getActual());
		}
	};

	/**
	 * Comparator for instances implementing {@link BaselineChartingMeasurement}, these objects are ordered by the
	 * measurements calculated expected values.
	 */
	Comparator<BaselineChartingMeasurement> BY_EXPECTED_COMPARATOR = new Comparator<BaselineChartingMeasurement>() {

		@Override
		public int compare(final BaselineChartingMeasurement measurement1, final BaselineChartingMeasurement measurement2) {
			return Float.compare(measurement1.getExpected(), measurement2.getExpected());
		}
	};

	/**
	 * Returns {@link StatisticsUtils.TestResultType}, returns {@link StatisticsUtils.TestResultType#NotMapped} when
	 * called for instance created by {@link Adapter}.
	 * 
	 * @return {@link StatisticsUtils.TestResultType}
	 */
	StatisticsUtils.TestResultType getResultType();

	/**
	 * Returns time stamp of this measurement.
	 * 
	 * @return TimeStamp
	 */
	long getTimeStamp();

	/**
	 * Returns observations (sample size).
	 * 
	 * @return number of observations.
	 */
	int getObservations();

	/**
	 * Returns actual (recorded) measurement (stats corrected).
	 * 
	 * @return Actual
	 */
	float getActual();

	/**
	 * Returns calculated expected measurement.
	 * 
	 * @return Expected
	 */
	float getExpected();

	/**
	 * Returns calculated upper value
	 * 
	 * @return Upper in stats corrected range (0 - 100).
	 **/
	float getUpper();

	/**
	 * Returns calculated lower value
	 * 
	 * @return Lower in stats corrected range (0 - 100).
	 * */
	float getLower();

	/**
	 * Returns true if this measurement's {@link StatisticsUtils.TestResultType} is not
	 * {@link StatisticsUtils.TestResultType#PASSED} nor {@link StatisticsUtils.TestResultType#NotMapped}.
	 * 
	 * @return value is significant
	 */
	boolean isSignificant();

	/**
	 * Static helpers for lists sorted by time stamp in ascending order.
	 */
	public static class Util {

		/**
		 * A search key that carries only a time stamp. It lets binarySearch run with
		 * BY_TIMESTAMP_COMPARATOR without a real measurement.
		 */
		private static class TimestampSearchKey extends Adapter {

			private long timeStamp = 0;

			TimestampSearchKey() {
			}

			/**
			 * Sets timeStamp
			 * 
			 * @param timeStamp
			 *            timeStamp
			 * 
			 */
			void setTimeStamp(long timeStamp) {
				this.timeStamp = timeStamp;
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement.Adapter#getTimeStamp()
			 */
			@Override
			public long getTimeStamp() {
				return timeStamp;
			}
		}

		/**
		 * There is one key per thread because each search mutates it; a shared instance would let
		 * concurrent searches overwrite each other's time stamp.
		 */
		private static ThreadLocal<TimestampSearchKey> searchKeys = new ThreadLocal<TimestampSearchKey>() {

			@Override
			protected TimestampSearchKey initialValue() {
				return new TimestampSearchKey();
			}
		};

		/**
		 * <p>
		 * Returns sublist of the passed <tt>list</tt> beginning with the first measurement whose <tt>timeStamp</tt> is
		 * not before the <tt>startTimeStamp</tt> and ending with the last measurement whose <tt>timeStamp</tt> is not
		 * after the <tt>endTimeStamp</tt>.
		 * </p>
		 * <p>
		 * The <tt>list</tt> must contain {@link BaselineChartingMeasurement} objects that all are ordered by their time
		 * stamp in ascending order, the elements are searched using a binary search.
		 * <p>
		 * 
		 * @param list
		 *            measurements sorted by time stamp
		 * @param startTimeStamp
		 *            start time
		 * @param endTimeStamp
		 *            end time
		 * @return the matching part of the list, the list itself if all elements match
		 */
		public static List<BaselineChartingMeasurement> getSublist(final List<BaselineChartingMeasurement> list, long startTimeStamp, final long endTimeStamp) {
			// An inverted range or an empty list gives an immutable empty list.
			if (startTimeStamp > endTimeStamp || list.isEmpty()) {
				return Collections.emptyList();
			}

			final TimestampSearchKey searchKey = searchKeys.get();

			// Note: The following search has two possible outcomes (index >= 0 or index < 0), if nothing was found the result is (-(index + 1)).
			int startIndex;
			searchKey.setTimeStamp(startTimeStamp);
			// The list must be sorted by time stamp, or the result of binarySearch is undefined.
			// For time stamps [10,20,30] and start 15, the search returns -2, so startIndex
			// becomes 1.
			startIndex = Collections.binarySearch(list, searchKey, BY_TIMESTAMP_COMPARATOR);
			// reposition in case we didn't hit the exact timeStamp (we know we need the 1st following element).
			if (startIndex < 0) {
				startIndex = -startIndex - 1;
			}

			// This is the exclusive end index.
			int endIndex = list.size();
			final int originalSize = endIndex;

			// For the end index we expect a match, as this gets the last element that matches before the end timestamp, so any of the below search results is satisfying.
			if (list.get(endIndex - 1).getTimeStamp() > endTimeStamp) {
				searchKey.setTimeStamp(endTimeStamp);
				endIndex = Collections.binarySearch(list, searchKey, BY_TIMESTAMP_COMPARATOR);
				if (endIndex < 0) {
					endIndex = -endIndex - 1;
				} else {
					// end index is exclusive so we have to add +1 for the sublist method to be inclusive.
					endIndex += 1;
				}
			}

			// When nothing is trimmed, the same list instance is returned. Otherwise the result is
			// a subList view backed by the list. A start after every element gives startIndex ==
			// endIndex == size, which is an empty view.
			if (startIndex == 0 && endIndex == originalSize) {
				return list;
			}

			return list.subList(startIndex, endIndex);
		}
		
		/**
		 * Linear-scan variant of {@link #getSublist(List, long, long)}, fast when only few elements at the
		 * ends of the list lie outside the requested time range.
		 * @param list values. Must be sorted by timestamp!
		 * @param startTimeStamp start time including.
		 * @param endTimeStamp end time including.
		 * @return filtered list.
		 */
		public static List<BaselineChartingMeasurement> getSublistOptimizedForSmallChange(final List<BaselineChartingMeasurement> list, final long startTimeStamp, final long endTimeStamp) {
			// Costs one step per element trimmed from each end instead of two binary searches.
			if (startTimeStamp > endTimeStamp || list.isEmpty()) {
				return Collections.emptyList();
			}

			int startIndex = 0;
			int endIndex = list.size();
			final int lastIndex = endIndex - 1;
			// From here endIndex is the inclusive last index, hence the +1 passed to subList.
			endIndex -= 1;
			
			// have not found the first value inside the slot.
			while (startIndex <= lastIndex && list.get(startIndex).getTimeStamp() < startTimeStamp) {
				++startIndex;
			}
			
			// have not reached the end.
			while (endIndex >= startIndex && list.get(endIndex).getTimeStamp() > endTimeStamp) {
				--endIndex;
			}

			if (startIndex == 0 && endIndex == lastIndex) {
				return list;
			}

			return list.subList(startIndex, endIndex + 1);
		}

		/**
		 * Prevents instantiation of this static utility holder.
		 */
		private Util() {
			// NOP
		}
	}

	/**
	 * Class can be used for holding (non) empty results and for using simple binary search over
	 * {@link BaselineChartingMeasurement} type lists.
	 */
	public class Adapter implements BaselineChartingMeasurement {

		/* @see com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement#getResultType() */
		@Override
		public StatisticsUtils.TestResultType getResultType() {
			// Every getter returns a neutral value, so subclasses override only what they need, as
			// TimestampSearchKey does with getTimeStamp.
			return StatisticsUtils.TestResultType.NotMapped;
		}

		/* @see com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement#getTimeStamp() */
		@Override
		public long getTimeStamp() {
			return 0;
		}

		/* @see com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement#getObservations() */
		@Override
		public int getObservations() {
			return 0;
		}

		/* @see com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement#getActual() */
		@Override
		public float getActual() {
			return 0;
		}

		/* @see com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement#getExpected() */
		@Override
		public float getExpected() {
			return 0;
		}

		/* @see com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement#getUpper() */
		@Override
		public float getUpper() {
			return 0;
		}

		/* @see com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement#getLower() */
		@Override
		public float getLower() {
			return 0;
		}

		/* @see com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement#isSignificant() */
		@Override
		public boolean isSignificant() {
			return false;
		}
	}
}
