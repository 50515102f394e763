/*
 * Statistical baseline checks that turn observed failures, response times or load into a
 * TestResult carrying an expected value, bounds and an outcome. binomTest and
 * getMaximumErrorRateForBinomTest pick a Poisson or binomial distribution through
 * getAppropriateDistribution and read quantiles from it. BinomTestResult then turns those counts
 * into rates before deciding. PoissonTestResult comes from tConfidenceInterval, which looks up a
 * baseline per 15-minute segment of the local day, while KSTestResult is built by callers from
 * bounds they compute. The remaining helpers give normal quantiles through a one-entry cache,
 * exponential smoothing and tolerance adjustment.
 */
package com.dynatrace.diagnostics.core.threshold;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.core.threshold.BinomTestConfigurationInterface;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.BinomialDistributionImpl;
import org.apache.commons.math.distribution.IntegerDistribution;
import org.apache.commons.math.distribution.NormalDistributionImpl;
import org.apache.commons.math.distribution.PoissonDistributionImpl;

public class StatisticsUtils {
	
	private static final Logger logger = Logger.getLogger(StatisticsUtils.class.getName());

	/**
	 * Outcome of a test; toString gives the lower-case label, and NEED_MORE_DATA prints inside
	 * double quotes.
	 */
	public enum TestOutcome { OK("ok"), LESS("less"), MORE("more"), NEED_MORE_DATA("\"need more data\"");
	
		private String label;
	
		TestOutcome(String s) {
			label = s;
		}
		
		public String toString() {
			return label;
		}
		
		/**
		 * Every outcome except NEED_MORE_DATA counts as significant, so OK and LESS are
		 * significant too.
		 */
		public final boolean isSignificant() {
			return this != NEED_MORE_DATA;
		}
	}
	
	
	/**
	 * Kinds of baseline test, each carrying its incident rule id text; NotMapped has a null id.
	 */
	public enum TestResultType {
		BinomTest("Failure rate too high"),
		KSTest50("Average response time degraded"),
		KSTest90("Response time degraded for slow requests"),
		PoissonTest("Load not in expected range"),
		NotMapped(null);
		
		public static final EnumSet<TestResultType> BASELINED;
		public static final EnumSet<TestResultType> ERROR_COUNT_RESULT_TYPES;
		public static final EnumSet<TestResultType> RESPONSE_TIME_RESULT_TYPES;
		public static final EnumSet<TestResultType> NO_RESULT_TYPES;
		
		static {
			 // All types except NotMapped.
			 BASELINED = EnumSet.complementOf(EnumSet.of(NotMapped));
			 ERROR_COUNT_RESULT_TYPES = EnumSet.of(BinomTest);
			 // PoissonTest is grouped with the two KS types, so the KS method yields three result
			 // types.
			 RESPONSE_TIME_RESULT_TYPES = EnumSet.of(KSTest50, KSTest90, PoissonTest);
			 NO_RESULT_TYPES = EnumSet.noneOf(TestResultType.class);
		}
		
		/**
		 * Any method other than BINOM or KS gets the empty set; callers receive the shared static
		 * sets themselves.
		 */
		public static Set<TestResultType> getResultTypes(final BaselineTestMethod type) {
			switch (type) {
			case BINOM:
				return ERROR_COUNT_RESULT_TYPES;
			case KS:
				 return RESPONSE_TIME_RESULT_TYPES;
			default:
				return NO_RESULT_TYPES;
			}
		}

		private String incidentRuleId;
		
		private TestResultType(String incidentRuleId) {
			this.incidentRuleId = incidentRuleId;
		}
		
		public final String getIncidentRuleId() {
			return incidentRuleId;
		}
		
		
		/**
		 * Decodes a position in declaration order, so reordering or inserting constants changes
		 * what a stored int maps to; values outside 0 to 4 throw IllegalArgumentException.
		 */
		public static final TestResultType valueOf(int intVal) {
			TestResultType[] vals = TestResultType.values();
			if (intVal>=0 && intVal<vals.length)
				return vals[intVal];
			throw new IllegalArgumentException("Invalid enum ordinal '"+intVal+"'");

		}
	
		/**
		 * Matches the exact id text; a null or unknown id falls through to NotMapped.
		 */
		public static final TestResultType fromIncidentRuleId(String incidentRuleId) {
			for(TestResultType type : TestResultType.values()) {
				if (incidentRuleId!=null && incidentRuleId.equals(type.getIncidentRuleId()))
					return type;
			}
			return NotMapped;
		}
	}
	
	public static abstract class TestResult {
		private final double expected;
	
		private final double actual;
	
		private final double upperBound;
	
		private final double lowerBound;
	
		private final TestResultType testResultType;
		
		/**
		 * Starts as NEED_MORE_DATA until a subclass constructor calls setOutcome.
		 */
		private TestOutcome outcome;
		
		private long observations;
		
		/**
		 * Both timestamps stay -1 until setTimestamps is called.
		 */
		private long endTimestamp;
		
		private long startTimestamp;
		
		public TestResult(final double expected, final double actual, final double upperBound, final double lowerBound,
				long observations, TestResultType testResultType) {
			// Negative inputs are clamped to zero, but NaN passes through Math.max unchanged,
			// which the subclass outcome checks rely on.
			this.expected = Math.max(expected, 0);
			this.actual = Math.max(actual, 0);
			this.upperBound = Math.max(upperBound, 0);
			this.lowerBound = Math.max(lowerBound, 0);
			this.observations = observations;
			this.testResultType = testResultType;
			this.outcome = TestOutcome.NEED_MORE_DATA;
			this.endTimestamp = -1;
			this.startTimestamp = -1;
		}
		
		public final double getExpected() {
			return expected;
		}
	
		public final double getActual() {
			return actual;
		}
	
		public final double getUpperBound() {
			return upperBound;
		}
	
		public final double getLowerBound() {
			return lowerBound;
		}
		
		public final void setTimestamps(long startTimestamp, long endTimestamp) {
			this.startTimestamp = startTimestamp;
			this.endTimestamp = endTimestamp;
		}

		public final long getStartTimestamp() {
			return startTimestamp;
		}
		
		public final long getEndTimestamp() {
			return endTimestamp;
		}
		
		public final void setObservations(long observations) {
			this.observations = observations;
		}

		public final long getObservations() {
			return observations;
		}
		
		public TestResultType getTestResultType() {
			return testResultType;
		}
		
		public final TestOutcome getOutcome() {
			return outcome;
		}
		
		public final boolean isSignificant() {
			return this.outcome.isSignificant();
		}
		
		/**
		 * Only MORE is a violation; LESS is significant but not violating.
		 */
		public final boolean isViolating() {
			return this.outcome == TestOutcome.MORE;
		}
		
		protected final void setOutcome(TestOutcome outcome) {
			this.outcome = outcome;
		}
	
		public String toString() {
			return TextUtils.merge("Expected: {0}, Actual: {1}, Lower Bound: {2}, Upper Bound: {3}, Observations: {4}", new Object[] {getExpected(), getActual(), getLowerBound(), getUpperBound(), getObservations()});
		}

		public final String getIncidentRuleId() {
			return testResultType.getIncidentRuleId();
		}
	}
	
	/**
	 * Shared singleton returned when a calculation fails: all values zero, type NotMapped, and
	 * outcome never set, so it stays NEED_MORE_DATA and is not significant.
	 */
	public static class InconclusiveResult extends TestResult {
		private InconclusiveResult() {
			super(0, 0, 0, 0, 0, TestResultType.NotMapped);
		}
		
		private static final InconclusiveResult instance = new InconclusiveResult();

		public static InconclusiveResult getInstance() {
			return instance;
		}
		
		public String toString() {
			return "Inconclusive";
		}
	}
	
	/**
	 * Takes counts and divides each by observations, so every stored value is a rate between 0 and
	 * 1.
	 */
	public static class BinomTestResult extends TestResult {
		
		/**
		 * Rate above which an actual value that does not violate is still judged inconclusive.
		 */
		private double moreDataBound;	
		
		public BinomTestResult(final double expected, final double actual, final double upperBound,
				final double moreDataBound, final double lowerBound, long observations) {
			super(toRate(expected, observations),
					toRate(actual, observations),
					toRate(upperBound, observations),
					toRate(lowerBound, observations),
					observations, TestResultType.BinomTest);
			this.moreDataBound = Math.max(toRate(moreDataBound, observations), 0);
			this.setOutcome(computeOutcome());
		}
		
		/**
		 * Checks run in order; with upper 0.05, more-data bound 0.03 and lower 0.005, an actual
		 * rate of 0.06 gives MORE, 0.04 NEED_MORE_DATA, 0.02 OK, and 0.005 LESS because the lower
		 * bound must be strictly exceeded.
		 */
		private final TestOutcome computeOutcome() {
			// NaN bounds come from binomTest with fewer than 30 observations or from toRate with
			// no observations.
			if (Double.isNaN(getLowerBound()) || Double.isNaN(getUpperBound()) || Double.isNaN(getExpected())) {
				return TestOutcome.NEED_MORE_DATA;
			}
			// An upper bound of 1, that is one capped at all observations, never violates, and
			// neither does a zero actual rate.
			if (getActual() >= Math.max(getUpperBound(), 0) && getUpperBound() < 1 && getActual() > 0) {
				return TestOutcome.MORE;
			} else if (getActual() > moreDataBound) {
				return TestOutcome.NEED_MORE_DATA;
			} else if (getActual() > getLowerBound()) {
				return TestOutcome.OK;
			} else {
				return TestOutcome.LESS;
			}
		}
		
		public String toString() {
			// Zero observations are reported as text instead of NaN rates.
			if (getObservations() < 1) {
				return "no observations";
			}
			return TextUtils.merge("Expected: {0}, Actual: {1}, Lower Bound: {2}, Upper Bound: {3}, Observations: {4}", new Object[] {formatPercent(getExpected()), formatPercent(getActual()), formatPercent(getLowerBound()), formatPercent(getUpperBound()), getObservations()});
		}

		private static String formatPercent(double percent) {
			if (Double.isNaN(percent)) {
				return "NaN";
			}
			// A rate of 0.0345 prints as 3.45%.
			return TextUtils.merge("{0,number,#.##}%", new Object[] {percent * 100});
		}
		
		/**
		 * NaN stays NaN and fewer than one observation yields NaN instead of dividing by zero; 5
		 * failures in 200 observations give 0.025.
		 */
		private static double toRate(double count, double observations) {
			if (Double.isNaN(count)) {
				return count;
			} else if (observations >= 1) {
				return count / observations;
			} else {
				return Double.NaN;
			}
		}
		
	}
	
	/**
	 * Load check of an actual value against a precomputed band; observations are recorded as 0.
	 */
	public static final class PoissonTestResult extends TestResult {
		private PoissonTestResult(final double expected, final double actual, final double upperBound, final double lowerBound) {
			// A zero-width band is widened by one on each side, the lower side only if positive:
			// bounds 5 and 5 become 4 and 6, bounds 0 and 0 become 0 and 1.
			super(expected, actual, 
					(upperBound == lowerBound ? upperBound + 1 : upperBound),
					(lowerBound == upperBound && lowerBound > 0) ? lowerBound - 1 : lowerBound, 0, TestResultType.PoissonTest);
			this.setOutcome(computeOutcome());
		}
		
		/**
		 * NaN bounds make both comparisons false, so a missing baseline yields OK.
		 */
		private final TestOutcome computeOutcome() {
			if (getActual() < getLowerBound()) {
				return TestOutcome.LESS;
			} else if (getActual() > getUpperBound()) {
				return TestOutcome.MORE;
			}
			return TestOutcome.OK;
		}
	}
	
	
	public static class KSTestResult extends TestResult {
		public KSTestResult(boolean hasEnoughData, final double expected,
				final double actual, final double upperBound, final double lowerBound, long observations, final TestResultType type) {
			super(expected, actual, upperBound, lowerBound, observations, type);
			this.setOutcome(computeOutcome(hasEnoughData));
		}
		
		/**
		 * MORE when the whole interval lies above expected and LESS when it lies below; with
		 * expected 100, bounds 110 and 130 give MORE and bounds 90 and 105 give OK.
		 */
		private final TestOutcome computeOutcome(boolean hasEnoughData) {
			if (!hasEnoughData) {
				return TestOutcome.NEED_MORE_DATA;
			}
			if (getLowerBound() > getExpected()) {
				return TestOutcome.MORE;
			} else if (getUpperBound() < getExpected()) {
				return TestOutcome.LESS;
			}
			return TestOutcome.OK;
		}
		
		@Override
		public String toString() {
			return getTestResultType() + ": " + super.toString();
		}
	}
	
	/**
	 * Raises the current rate by the configured tolerances, caps it at 1, and returns the upper
	 * confidence bound a binom test would use at that rate. For 2 errors in 100 observations with
	 * tolerances 0.01 and 0.5 the rate becomes 0.03, a Poisson mean of 3, and a quantile of 7
	 * returns 8/100 = 0.08. Failure returns 1.0.
	 */
	public static double getMaximumErrorRateForBinomTest(final int errors, final int observations, final BinomTestConfigurationInterface btci) {
		double currentRate = adjustValueWithTolerance((double)errors/observations, btci.getBinomTestMinimumViolationAbsolute(), btci.getBinomTestMinimumViolationRelative());
		
		double targetRate = Math.min(currentRate, 1.0);
		
		IntegerDistribution distribution = getAppropriateDistribution(observations, targetRate);
		
		try {
			// In this commons-math API the quantile is the largest count whose cumulative
			// probability does not exceed the confidence, so adding 1 moves to the first count
			// beyond it; the count is then kept between 1 and observations.
			return (double)Math.min(Math.max(distribution.inverseCumulativeProbability(btci.getBinomTestConfidence()), 0) + 1, observations) / (double)observations;
		} catch (MathException e) {
			return 1.0;
		}
	}
	
	/**
	 * expected is a rate, turned into a count here and back into rates by BinomTestResult. Fewer
	 * than 30 observations give NaN bounds and so NEED_MORE_DATA, and a MathException is logged
	 * and answered with InconclusiveResult.
	 */
	public static TestResult binomTest(final int failures, final int observations, final double expected, final BinomTestConfigurationInterface btci) {
		final double expectedCount = observations * expected;
		
		if (observations < 30) {
			return new BinomTestResult(expectedCount, failures, Double.NaN, Double.NaN, Double.NaN, observations);
		}
		
		final IntegerDistribution distribution = getAppropriateDistribution(observations, expected);
		final double confidence = btci.getBinomTestConfidence();
		final double moreDataConfidence = btci.getBinomTestMoreDataConfidence();
		
		// The upper bound is at least 2 failures, so a single failure never exceeds it; the lower
		// bound uses the complement of the more-data confidence, not of the main confidence.
		try {
			/* compute the configured confidence quantile of the distribution with parameters error rate and observations, which gives theoretical upper bound */
			double upperBound = Math.max(distribution.inverseCumulativeProbability(confidence) + 1, 2);
			
			/* compute the more data confidence quantile of the distribution with parameters error rate and observations. If actual failures value is between upper bound and more data bound, then result is still not significant. */
			double moreDataBound = distribution.inverseCumulativeProbability(moreDataConfidence) + 1;
			
			/* compute the complementary quantile of the distribution with parameters error rate and observations, which gives theoretical lower bound */
			double lowerBound = distribution.inverseCumulativeProbability(1 - moreDataConfidence);
			
			// Upper and more-data bounds are capped at observations and the lower bound at zero;
			// with 200 observations a quantile of 11 gives an upper bound of 12, a rate of 0.06.
			return new BinomTestResult(expectedCount, failures, Math.min(upperBound, observations), Math.min(moreDataBound, observations), Math.max(lowerBound, 0), observations);
		} catch (MathException e) {
			logger.log(Level.INFO, "Unexpected MathException for " + failures + " errors, " + observations + " observations");
			return InconclusiveResult.getInstance();
		}
	}
	
	/**
	 * Poisson approximation when the rate is at most 0.05 and there are at least 50 observations,
	 * else exact binomial: 1000 observations at 0.01 give Poisson mean 10, 40 observations give a
	 * binomial. The 1E-12 floor keeps the Poisson mean positive when the rate is zero.
	 */
	protected static IntegerDistribution getAppropriateDistribution(int observations, double rate) {
		/* preferred distribution */
		IntegerDistribution distribution = null;
		/* Poisson approximation for a 'low' rate and a 'high' number of observations */
		if (rate <= 0.05 && observations >= 50) {
			distribution = new PoissonDistributionImpl(observations * Math.max(1E-12, rate));
		} else {
			distribution = new BinomialDistributionImpl(observations, rate);
		}
		return distribution;
	}

	/**
	 * Returns value at point x2 of the linear function going through points (x, y1) and (x1, y2)
	 */
	public static double linearInterpolation(final double x, final double x1, final double y1, final double y2, final double x2) {
		// Equal x values would divide by zero, so NaN is returned.
		if (x == x1) {
			return Double.NaN;
		}
		// Points (0, 1) and (2, 5) give slope 2 and intercept 1, so x2 = 3 returns 7.
		final double m = (y1 - y2) / (x - x1);
		final double b = y1 - m * x;
		final double y = m * x2 + b;
		return y;
	}
	
	
	/**
	 * Zero expected gives 1. With expected 100 at 0.999, sqrt(110) is about 10.49, times about
	 * 3.09 is 32.4, rounded up to 33.
	 */
	public static int maxDifferenceForPoissonTest(final double expected, final double confidence) {
		if (expected == 0) {
			return 1;
		}
		final double quantile = getQuantileOfNormalDistribution(confidence);
		return (int) Math.ceil(quantile * Math.sqrt(expected + Math.sqrt(expected)));
	}
	
	/**
	 * One-entry cache shared by all callers, seeded as a matching probability and quantile pair so
	 * a 0.999 request needs no computation.
	 */
	private static double lastProbability = 0.999;
	
	private static double cachedQuantile = 3.090232306138151;
	
	/**
	 * Recomputes only when the probability differs from the previous call, so alternating
	 * probabilities recompute each time. On MathException the seeded quantile is stored against
	 * the new probability and returned for it afterwards.
	 */
	public static double getQuantileOfNormalDistribution(final double probability) {
		if (probability == lastProbability) {
			return cachedQuantile;
		}
		NormalDistributionImpl norm = new NormalDistributionImpl();
		try {
			cachedQuantile = norm.inverseCumulativeProbability(probability);
		} catch (MathException e) {
			logger.log(Level.SEVERE, "Error during calculation of Quantile for " + probability, e);
			cachedQuantile = 3.090232306138151;
		}
		lastProbability = probability;
		return cachedQuantile;
	}
	
	
	/**
	 * Each map entry holds expected, upper and lower in that order, keyed by 15-minute segment; a
	 * null map or missing segment gives NaN bounds and so OK.
	 */
	public static PoissonTestResult tConfidenceInterval(final double observations, final long timeStamp, final IntHashMap<double[]> map) {
		double[] vals = map == null ? null : map.get(get15MinTimeSegment(timeStamp));
		if (vals != null) {
			return new PoissonTestResult(vals[0], observations, vals[1], vals[2]);
		} else {
			return new PoissonTestResult(Double.NaN, observations, Double.NaN, Double.NaN);
		}
	}
	
	/**
	 * Read once when the class loads.
	 */
	private static TimeZone timeZone = TimeZone.getDefault();
	
	/**
	 * Shifts to local time, wraps to one day and divides by 15 minutes, giving segments 0 to 95
	 * for timestamps after the epoch; local 01:30 is 5,400,000 ms, segment 6.
	 */
	public static int get15MinTimeSegment(final long timeStamp) {
		
		//get time segment
		long count = (timeStamp + (long) timeZone.getOffset(timeStamp)) % (24*3600*1000L);
		return (int) (count / (900*1000));
	}
	

	/**
	 * Values outside expected plus or minus the 0.999 Poisson margin are returned as they are.
	 * With expected 100 the margin is 33, so 140 returns 140, while 120 with alpha 0.5 returns
	 * 110.
	 */
	public static double exponentialSmoothing(final double observations, final double expected, final double alpha) {
		int maxDiff = maxDifferenceForPoissonTest(expected, 0.999);

		if (expected - maxDiff > observations || expected + maxDiff < observations) {
			// outlier
			return observations;
		}
		
		return alpha * observations + (1 - alpha) * expected;
	}
	
	/**
	 * Returns exponential smoothing factor alpha for given period
	 * @param period
	 * @return
	 */
	public static double getAlphaForSmoothing(final double period) {
		// Period 0 gives full weight to the new value; period 1 gives 1 - e^-1, about 0.632, and
		// longer periods give smaller alphas.
		if (period == 0) {
			return 1;
		} else {
			return 1 - Math.exp(- 1 / period);
		}
	}

	/**
	 * Takes the larger of the absolute and relative raise: 0.02 with 0.01 and 0.5 gives 0.03
	 * either way, and 0.1 gives max(0.11, 0.15) = 0.15.
	 */
	public static double adjustValueWithTolerance(final double value, final double absoluteViolationTolerance, final double relativeViolationTolerance) {
		return Math.max(value + absoluteViolationTolerance, value * (1 + relativeViolationTolerance));
	}
	
	/**
	 * Same as the three-argument form, but the result is also never below lowerBound.
	 */
	public static double adjustValueWithTolerance(final double value, final double absoluteViolationTolerance, final double relativeViolationTolerance, final double lowerBound) {
		return Math.max(Math.max(value + absoluteViolationTolerance, lowerBound), value * (1 + relativeViolationTolerance));
	}

}
