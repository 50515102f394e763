package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.counter.UnmodifiableExtendedStatCounter;

/**
 * Implementation of a {@link UnmodifiableExtendedStatCounter} that reflects differential values,
 * i.e., every element of this instance is the difference between these two underlying
 * {@link ExtendedStatCounter} instances specified via constructor parameters.
 * @see {@link #DifferentialExtendedStatCounter(StatCounter, StatCounter)}.
 *
 */
public class DifferentialExtendedStatCounter extends UnmodifiableExtendedStatCounter {
	private static final long VERSION = 1L;
	public double lastPct = 0.0;
	public double sumPct = 0.0;
	public double minPct = 0.0;
	public double maxPct = 0.0;
	public double avgPct = 0.0;
	public double countPct = 0.0;
	public double avg = 0.0;

	public DifferentialExtendedStatCounter() {}

	/**
	 *
	 * @param a base counter element that has been acquired earlier in the time series, e.g., an aggregation date,  (may be null)
	 * @param b source counter element (may be null)
	 */
	public DifferentialExtendedStatCounter(StatCounter a, StatCounter b) {
		// update is final, so this constructor call cannot reach a subclass override.
		update(a, b);
	}

	/**
	 * A negative value counts as invalid. One invalid side is treated as 0, and two invalid sides
	 * give NaN. For example, (5, -1) gives 5, (-1, 3) gives -3, and (-1, -1) gives NaN.
	 */
	public static double computeDifference(double a, double b) {
		if (a < 0 && b < 0) {
			// none of given values valid, therefore resulting difference is invalid, as well
			return Double.NaN;
		}
		if (a < 0) {
			// a seems to be not valid, and so, we replace it by 0
			a = 0;
		}
		if (b < 0) {
			// b seems to be not valid, and so, we replace it by 0
			b = 0;
		}
		return a - b;
	}
	
	/**
	 * 
	 * @param value value used as antecedent in proportion computation, may be a valid double or Double.NaN to indicate invalid computation.
	 * @param a value used as antecedent in proportion computation, negative when not valid
	 * @param b value used as consequent in proportion computation, negative when not valid
	 * @return a proportional values between a and b related to value.
	 */
	public static double computePercentage(double value, double a, double b) {
		// The result is a ratio to b, not multiplied by 100. For example, value 2 with b 4 gives
		// 0.5. Any negative input gives NaN. With b 0 and a non-zero value, double division yields
		// an infinity.
		if (a < 0 || b < 0) {
			return Double.NaN;
		}
		if(b == 0 && value == 0)
			return 0; // avoid division by 0

		return value/b;
	}
	
	@Override
	public double getAvg() {
		  return avg;
	}
	
	@Override
	public double getLast() {
		return last;
	}
	
	@Override
	public double getMax() {
		return max;
	}
	
	@Override
	public double getMin() {
		return min;
	}
	
	@Override
	public double getSum() {
		return sum;
	}

	public double getAvgPct() {
		return this.avgPct;
	}

	public double getLastPct() {
		return this.lastPct;
	}

	public double getMinPct() {
		return this.minPct;
	}

	public double getMaxPct() {
		return this.maxPct;
	}

	public double getSumPct() {
		return this.sumPct;
	}

	public double getCountPct() {
		return this.countPct;
	}


	/**
	 * Computes values of this instance from computed differential components.
	 * @param a base counter element (may be null)
	 * @param b source counter element (may be null)
	 */
	public final void update(StatCounter a, StatCounter b) {
		// compute valid components of differential
		if (a == null && b == null) {
			// When both counters are null, only avg and the percentage fields are reset. last,
			// min, max, sum and count keep their previous values.
			avg  = 0.0;
			lastPct = 0.0;
			sumPct = 0.0;
			minPct = 0.0;
			maxPct = 0.0;
			avgPct = 0.0;
			countPct = 0.0;
		} else if (a != null && b != null) {
			avg  = computeDifference(a.getAvg(),  b.getAvg());
			last = computeDifference(a.getLast(), b.getLast());
			min  = computeDifference(a.getMin(),  b.getMin());
			max  = computeDifference(a.getMax(),  b.getMax());
			sum  = computeDifference(a.getSum(),  b.getSum());
			// The int cast truncates, and a NaN difference becomes 0. Count and numbers always
			// hold the same value.
			count = this.numbers = (int) computeDifference(a.getCount(), b.getCount());
			
			this.avgPct   = computePercentage(avg  , a.getAvg() , b.getAvg());
			this.lastPct  = computePercentage(last , a.getLast(), b.getLast());
			this.minPct   = computePercentage(min  , a.getMin() , b.getMin());
			this.maxPct   = computePercentage(max  , a.getMax() , b.getMax());
			this.sumPct   = computePercentage(sum  , a.getSum() , b.getSum());
			this.countPct = computePercentage(count, a.getCount(), b.getCount());
		} else {
			// A missing side is replaced by -1, so its differences treat it as 0 and all its
			// percentages become NaN. For example, with a null and b's sum 10, sum is -10 and
			// sumPct is NaN.
			double aAvg  = -1.0;
			double aLast = -1.0;
			double aSum  = -1.0;
			double aMin  = -1.0;
			double aMax  = -1.0;
			double aCount = -1.0;
			if (a != null) {
				aAvg = a.getAvg();
				aLast = a.getLast();
				aSum = a.getSum();
				aMin = a.getMin();
				aMax = a.getMax();
				aCount = a.getCount();
			}
			double bAvg = -1.0;
			double bLast = -1.0;
			double bSum = -1.0;
			double bMin= -1.0;
			double bMax = -1.0;
			double bCount = -1.0;
			if (b != null) {
				bAvg = b.getAvg();
				bLast = b.getLast();
				bSum = b.getSum();
				bMin = b.getMin();
				bMax = b.getMax();
				bCount = b.getCount();
			}
			
			avg  = computeDifference(aAvg,  bAvg);
			last = computeDifference(aLast, bLast);
			min  = computeDifference(aMin,  bMin);
			max  = computeDifference(aMax,  bMax);
			sum  = computeDifference(aSum,  bSum);
			count = this.numbers = (int) computeDifference(aCount, bCount);
	
	
			this.avgPct   = computePercentage(avg  , aAvg , bAvg);
			this.lastPct  = computePercentage(last , aLast, bLast);
			this.minPct   = computePercentage(min  , aMin , bMin);
			this.maxPct   = computePercentage(max  , aMax , bMax);
			this.sumPct   = computePercentage(sum  , aSum , bSum);
			this.countPct = computePercentage(count, aCount, bCount);			
		}
	}

	@Override
	public String toString() {
		return String.format("DifferentialStatCounter values: count=%d (%.0f%%), sum=%.2f (%.0f%%), min=%.2f (%.0f%%), max=%.2f (%.0f%%)\n", getCount(), getCountPct() * 100, getSum(), getSumPct() * 100, getMin(), getMinPct() * 100, getMax(), getMaxPct() * 100);
	}
}
