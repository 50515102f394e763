package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;

/** StatisticalRecord, interface of single Sample (or a aggregated one)  */
public interface StatisticalRecord {

	/**
	 * Constants run from coarse to fine. Reordering them changes their ordinal() values.
	 */
	public enum Granularity {
		ONE_DAY, ONE_HOUR, ONE_MINUTE, TEN_SECONDS;

		/**
		 * Upper bounds are inclusive: 10000 gives TEN_SECONDS, 10001 gives ONE_MINUTE and 3600001
		 * gives ONE_DAY. Zero and negative intervals give TEN_SECONDS.
		 */
		public static Granularity fromInterval(long intervalMillis) {
			if (intervalMillis <= 10000) {
				return TEN_SECONDS;
			} else if (intervalMillis <= 60000) {
				return ONE_MINUTE;
			} else if (intervalMillis <= 3600000) {  // 60*60*1000 - one hour
				return ONE_HOUR;
			} else {
				return ONE_DAY;
			}
		}
	}

    /** We have to use UNSET_VALUE because "null" won't work, as these are primitive floats */
	float UNSET_VALUE = Float.NaN;
    /**
     * -1 marks a timestamp or count that was never set.
     */
    int UNSET_TIME_OR_COUNT = -1;

    float getMin();
    float getMax();
    float getSum();
    float getAvg();
    int getCount();

    long getTimestamp();

    /**
     * @return the value of the given type: the count for {@link ValueType#count}, else min, max,
     *         sum or average
     */
    default double getByValueType(ValueType valueType) {
        switch (valueType) {
        case min:
            return getMin();
        case max:
            return getMax();
        case sum:
            return getSum();
        case count:
            return getCount();
        default:
            return getAvg();
        }
    }

}
