package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.counter.UnmodifiableStatCounter;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * 
 * This class calculates and holds the relative difference values between 
 * two {@link StatCounter} objects.
 * 
 * It calculates the differences as
 * <ul>
 * <li><b>Absolute</b> - the "natural" delta.
 * <li><b>Relative</b> - the percentage with respect to the second StatCounter in
 * <code>a / b = (a.getAvg() - b.getAvg()) / b.getAvg()</code>
 * </ul>
 *
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class DifferentialStatCounter extends UnmodifiableStatCounter {

	private static final long serialVersionUID = 1L;

	/**
	 * the relative difference of the last value
	 */
	public double lastPct = 0.0;
	
	/**
	 * the relative difference of the sum
	 */
	public double sumPct = 0.0;
	
	/**
	 * the relative difference of the minimum
	 */
	public double minPct = 0.0;
	
	/**
	 * the relative difference of the maximum
	 */
	public double maxPct = 0.0;
	
	/**
	 * the relative difference of the average
	 */
	public double avgPct = 0.0;
	
	/**
	 * the relative difference of the number of values
	 */
	public double countPct = 0.0;
	
	/**
	 * the absolute difference of the average
	 */
	public double avg = 0.0;
		
	/**
	 * default public constructor
	 */
	public DifferentialStatCounter() {		
	}

	/**
	 * @param v1
	 * @param v2
	 * @return value calculated by subtraction, caters for use of negative value to indicate unavailable value
	 */
	public static double computeDifference(double v1, double v2) {
		// A negative input marks an unavailable value. If both are unavailable the result is NaN;
		// if only one is, that side counts as 0. For example, (-1, 5) gives -5 and (7, -1) gives
		// 7.
		if(v1 < 0 && v2 < 0)
			return Double.NaN; // both missing, so result is indeed NaN
		else if(v1 < 0) {
			v1 = 0;
		} else if(v2 < 0) {
			v2 = 0;
		}
		return v1 - v2;
	}

	/**
	 * computation of percent value
	 * @param diff the already computed difference
	 * @param v1
	 * @param v2
	 * @return percentage, 0.0 if both diff and v2 are 0, Double.NaN if either of
	 * v1 and v2 is negative (v1 and v2 must be positive numbers)
	 */
	public static double computePercentage(double diff, double v1, double v2) {
		// If either side is unavailable (negative), the result is NaN, even though
		// computeDifference still returns a number for one-sided input.
		if(v1 < 0 || v2 < 0) {
			return Double.NaN;
		} else if(v2 == 0 && diff == 0) {
			return 0.0;
		}
		// The result is a fraction, not multiplied by 100. For example, diff 2 over v2 4 gives
		// 0.5.
		return diff / v2;
	}
	
	/**
	 * @return the relative difference of the average
	 */
	public double getAvgPct() {
		return avgPct;
	}
	
	/**
	 * @return the relative difference of the last recorded value
	 */
	public double getLastPct() {
		return lastPct;
	}
	
	/**
	 * @return the relative difference of the minimum
	 */
	public double getMinPct() {
		return minPct;
	}
	
	/**
	 * @return the relative difference of the maximum
	 */
	public double getMaxPct() {
		return maxPct;
	}
	
	/**
	 * @return the relative difference of the total sum
	 */
	public double getSumPct() {
		return sumPct;
	}
	
	/**
	 * @return the relative difference of the number of values entered
	 */
	public double getCountPct() {
		return countPct;
	}
	
	/**
	 * @return the absolute difference of the average
	 */
	@Override
	public double getAvg() {
		return avg;
	}
	
	/**
	 * @return the absolute difference of the last recorded value
	 */
	@Override
	public double getLast() {
		return last;
	}
	
	/**
	 * @return the absolute difference of the maximum
	 */
	@Override
	public double getMax() {
		return max;
	}
	
	/**
	 * @return the absolute difference of the minimum
	 */
	@Override
	public double getMin() {
		return min;
	}
	
	/**
	 * @return the absolute difference of the sum
	 */
	@Override
	public double getSum() {
		return sum;
	}
	
	
	/**
	 * dump data in string format
	 */
	@Override
	public String toString () {
		return String.format ("DifferentialStatCounter values: count=%d (%.0f%%), sum=%.2f (%.0f%%), " +
				"min=%.2f (%.0f%%), max=%.2f (%.0f%%)\n", getCount(), getCountPct() * 100, getSum(), getSumPct() * 100, 
				getMin(), getMinPct() * 100, getMax(), getMaxPct () * 100);
	}
	
	/**
	 * update data with StatCounter elements <code>v1</code> and <code>v2</code>
	 * @param v1 can be <code>null</code>
	 * @param v2 can be <code>null</code>
	 */
	public final void update(StatCounter v1, StatCounter v2) {
		if(v1 == null && v2 == null) {
			this.avg = 0.0;

			// set relative values, v1 and v2 are null
			lastPct = 0.0;
			sumPct = 0.0;
			minPct = 0.0;
			maxPct = 0.0;
			avgPct = 0.0;
			countPct = 0.0;
		} else if(v1 != null && v2 != null) {
			// The average difference is kept in its own field because getAvg is overridden to
			// return it instead of deriving it from sum and count.
			this.avg = computeDifference(v1.getAvg(), v2.getAvg());
			
			last = computeDifference(v1.getLast(), v2.getLast());
			min = computeDifference(v1.getMin(), v2.getMin());
			max = computeDifference(v1.getMax(), v2.getMax());
			sum = computeDifference(v1.getSum(), v2.getSum());
			// A NaN difference cast to int becomes 0. count and numbers are always given the same
			// value.
			count = numbers = (int)computeDifference(v1.getCount(), v2.getCount());
			
			// The relative values read the differences stored just above, so they must be computed
			// after them.
			avgPct = computePercentage(this.avg, v1.getAvg(), v2.getAvg());
			lastPct = computePercentage(this.last, v1.getLast(), v2.getLast());
			minPct = computePercentage(this.min, v1.getMin(), v2.getMin());
			maxPct = computePercentage(this.max, v1.getMax(), v2.getMax());
			sumPct = computePercentage(this.sum, v1.getSum(), v2.getSum());
			// This uses the count after int truncation, not the raw double difference.
			countPct = computePercentage(this.count, v1.getCount(), v2.getCount());
		} else {
			// (v1 != null && v2 == null) || (v1 == null && v2 != null) include negative values to indicate unavailable
			double v1Avg =-1, v1Last = -1, v1Sum = -1, v1Min = -1, v1Max = -1, v1Count = -1;
			double v2Avg =-1, v2Last = -1, v2Sum = -1, v2Min = -1, v2Max = -1, v2Count = -1;
			if(v1 != null) {
				v1Avg = v1.getAvg();
				v1Last = v1.getLast();
				v1Sum = v1.getSum();
				v1Min = v1.getMin();
				v1Max = v1.getMax();
				v1Count = v1.getCount();
			}
			if(v2 != null) {
				v2Avg = v2.getAvg();
				v2Last = v2.getLast();
				v2Sum = v2.getSum();
				v2Min = v2.getMin();
				v2Max = v2.getMax();
				v2Count = v2.getCount();
			}
			this.avg = computeDifference(v1Avg, v2Avg);
			last = computeDifference(v1Last, v2Last);
			min = computeDifference(v1Min, v2Min);
			max = computeDifference(v1Max, v2Max);
			sum = computeDifference(v1Sum, v2Sum);
			count = numbers = (int)computeDifference(v1Count, v2Count);
			
			avgPct = computePercentage(this.avg, v1Avg, v2Avg);
			lastPct = computePercentage(this.last, v1Last, v2Last);
			minPct = computePercentage(this.min, v1Min, v2Min);
			maxPct = computePercentage(this.max, v1Max, v2Max);
			sumPct = computePercentage(this.sum, v1Sum, v2Sum);
			countPct = computePercentage(this.count, v1Count, v2Count);
		}
	}

	/**
	 * constructor with two StatCounter object to calculate the 
	 * differential values between them.
	 * @param v1 the 'higher' value
	 * @param v2 the 'lower' value
	 */
	public DifferentialStatCounter(StatCounter v1, StatCounter v2) {
		// update is final, so no subclass override runs while the subclass is still uninitialised.
		update(v1, v2);
	}
}
