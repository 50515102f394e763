package com.dynatrace.diagnostics.core.percentiles;

import com.dynatrace.diagnostics.core.threshold.KsTestConfigurationInterface;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.collections.ArrayUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.CloneFailedException;

/**
 * <p>
 * Implementation of the P-Square algorithm for dynamic calculation of the median and other percentiles without storing the observations.
 * </p>
 * <p/>
 * A few notes on the approach used in this implementation:
 * <ul>
 * <li>The first marker quantile is <code>0.0</code> and the last one is <code>1.0</code>, so the minimum and maximum values are represented exactly.</li>
 * <li>While there are no more than <code>markerCount</code> observations, all percentiles are tracked exactly.</li>
 * </ul>
 */
public final class Percentiles implements PercentilesInterface, Cloneable {

	private static final Logger logger = Logger.getLogger(Percentiles.class.getName());
	private static AtomicLong boundsLogThrottle = new AtomicLong(0);
	private static AtomicLong aggregationLogThrottle = new AtomicLong(0);

	/** 90th percentile. */
	public static final double PERCENTILE90 = 0.90;
	/**
	 * 50th quantile is equivalent to the median.
	 */
	public static final double MEDIAN = 0.50;

	/**
	 * Maximum number of observations that will be aggregated. If the total number of observations is larger, additional observations will be ignored. (Max observation count is just under the
	 * maximum positive integer value for Java integers.)
	 */
	public static final int MAXIMUM_OBSERVATIONS = Integer.MAX_VALUE - 8;

	/** Target quantiles for which the marker positions are stored. */
	private static final double[] defaultQuantiles = { 0.00, 0.10, 0.15, 0.20, 0.25, 0.30, 0.35, 0.40, 0.45, 0.50, 0.55, 0.60, 0.65, 0.70, 0.75, 0.80, 0.85, 0.90, 0.91, 0.92, 0.93, 0.94, 0.95, 0.96,
			0.97, 0.98, 0.99, 0.995, 1.0 };

	/** Current desired marker positions (time variant). */
	private double[] desiredPositions;
	/** Current number of markers. */
	private int markerCount;
	/** Quantiles for which the markers of desired positions are computed automatically. */
	private double[] markerQuantiles;
	private double[] markerHeights;
	private int[] markerPos;
	private int observCount;
	/** Timestamp, informative only. */
	private long timestamp;
	/** Optional measure ID. */
	private int measureid;
	private double max = 0.0;

	private double min = 0.0;
	public enum GRANULARITY {
		HIGH, LOW, MID;
	}
	
	public enum AGGREGATION_MODE {
		AVERAGE,
		DENSITY_INTEGRATION,
		BISECTION_SEARCH,
		BISECTION_SEARCH_FAST
	}
	
	/**
	 * The default Granularity is HIGH
	 */
	private GRANULARITY granularity = GRANULARITY.HIGH;

	private static final int minSampleSize = 30;

	/**
	 * Creates an empty {@link Percentiles} using the default marker quantiles.
	 *
	 * Use the default (empty) constructor. The parameter constructors are only used internally.
	 */
	public Percentiles() {
		initDefault(0);
		this.updateDesiredPositions();

		this.markerPos = new int[markerCount];
		// Ranks 1..markerCount match the desired positions while observCount <= markerCount.
		for (int i = 0; i < markerPos.length; i++) {
			this.markerPos[i] = (i + 1);
		}

		this.markerHeights = new double[markerCount];
		// Double.MAX_VALUE placeholders keep the whole array sorted, so the binary search in add
		// inserts new values before the unused slots.
		for (int i = 0; i < markerHeights.length; i++) {
			this.markerHeights[i] = Double.MAX_VALUE;
		}
	}

	/**
	 * Create a new Percentile from given data.
	 * 
	 * @param forcePositions
	 *            if the marker quantiles shall be derived from the marker positions even if the marker count matches the default quantiles
	 * @param markerHeights
	 *            not <code>null</code>.
	 * @param markerPos
	 *            not <code>null</code>.
	 * @param observCount
	 *            number of observations.
	 * @param max
	 *            max value.
	 * @param min
	 *            min value.
	 */
	public Percentiles(boolean forcePositions, double[] markerHeights, int[] markerPos, int observCount, double max, double min) {
		if (markerHeights.length != markerPos.length) {
			throw new IllegalArgumentException("Marker heights and positions count mismatch.");
		}

		this.max = max;
		this.min = min;
		this.markerHeights = markerHeights;
		this.markerPos = markerPos;
		// Quantiles are derived from the given positions when forced or when the marker count
		// differs from the default table. The arrays are stored as given, not copied.
		if (forcePositions || (markerHeights.length != defaultQuantiles.length)) {
			initFromPositions(markerPos, observCount);
		} else {
			initDefault(observCount);
		}
		this.updateDesiredPositions();
	}

	/**
	 * Creates a new Percentile from the specified list using the default {@link AGGREGATION_MODE#BISECTION_SEARCH_FAST}.
	 * 
	 * @param list
	 *            {@link Percentiles} to aggregate.
	 */
	public Percentiles(List<Percentiles> list) {
		this(list, AGGREGATION_MODE.BISECTION_SEARCH_FAST);
	}

	/**
	 * Creates a new Percentiles object from the aggregation of the given list of Percentiles.
	 * 
	 * @param list
	 *            the list of {@link Percentiles} to be aggregated
	 * @param type
	 *            the type of the aggregation to be used.
	 */
	public Percentiles(List<Percentiles> list, AGGREGATION_MODE type) {
		// Starts empty with default markers. observCount is 0 here, so aggregate sums from zero
		// and held-back small inputs are added on top.
		this();

		if (list == null) {
			list = Collections.emptyList();
		}

		long observCountTotal = 0;
		boolean containsLessThanMarkerPos = false;
		for (Percentiles p : list) {
			int observCount = p.getObservCount();
			observCountTotal += observCount; // Observation counts could add up to a value larger than INT_MAX.
			if (observCount <= p.getMarkerPos().length) {
				containsLessThanMarkerPos = true;
			}
		}
		if (observCountTotal > MAXIMUM_OBSERVATIONS && LogUtil.wouldLogThrotteled(logger, Level.SEVERE, aggregationLogThrottle)) {
			String msg = "Percentile aggregation: Total observation count of " + observCountTotal + " exceeds maximum observation count, ignoring some percentiles in aggregation.";
			LogUtil.logThrottledErrorMessage(logger, Level.WARNING, aggregationLogThrottle, msg);
			aggregationLogThrottle.addAndGet(60L * 60L * 1000L - LogUtil.getMinimumLogInterval()); // make sure that the next message won’t be logged earlier than 1 hour after this one
		}

		List<Percentiles> percentileList;
		List<Percentiles> littlePercentileList = null;
		// Inputs with no more observations than markers hold exact sorted values. They are kept
		// apart and replayed through add instead of being aggregated.
		if (containsLessThanMarkerPos || observCountTotal > MAXIMUM_OBSERVATIONS) {
			// Percentiles with no more observations than markers are added value by value afterwards.
			// Aggregation stops once the maximum observation count would be exceeded.

			long counter = 0;
			percentileList = new ArrayList<>();
			littlePercentileList = new ArrayList<>();
			for (Percentiles p : list) {
				int observCount = p.getObservCount();
				counter += observCount;
				// Once the running total exceeds MAXIMUM_OBSERVATIONS, this input and all later
				// ones are dropped, whatever their size.
				if (counter > Percentiles.MAXIMUM_OBSERVATIONS) {
					break;
				}

				// Empty inputs are skipped.
				if (observCount == 0) {
					continue;
				}
				if (observCount <= p.getMarkerPos().length) {
					littlePercentileList.add(p);
				} else {
					percentileList.add(p);
				}
			}
		} else {
			// In this branch every input holds more observations than markers.
			percentileList = list;
		}

		if (!percentileList.isEmpty()) {
			aggregate(type, percentileList);
		}

		if (littlePercentileList != null) {
			// Replay alternates between the low and high end of each small input's sorted heights.
			for (Percentiles p : littlePercentileList) {
				int observCount = p.getObservCount();
				// Their marker heights are the exact observations.
				addInShuffledOrder(p.getMarkerHeights(), observCount);
			}
		}
	}

	/**
	 * Builds the markers from several inputs. Counts are summed, min and max are the overall
	 * extremes, positions follow the desired positions, and interior heights are estimated by the
	 * chosen mode.
	 */
	private void aggregate(AGGREGATION_MODE type, List<Percentiles> percentileList) {
		this.min = Double.MAX_VALUE;
		this.max = -Double.MAX_VALUE;
		for (Percentiles p : percentileList) {
			observCount += p.getObservCount();
			this.min = Math.min(min, p.getMin());
			this.max = Math.max(max, p.getMax());
		}
		this.updateDesiredPositions();

		for (int i = 0; i < markerHeights.length; i++) {
			this.markerHeights[i] = Double.MAX_VALUE;
		}

		// maxM caps the markers with meaningful heights when the summed count is below
		// markerCount. The outer markers get the exact min and max.
		int maxM = Math.min(markerCount, observCount);

		markerHeights[0] = min;
		markerHeights[maxM - 1] = max;

		// Only with more observations than markers are positions recomputed: the first is fixed at
		// 1, the last at observCount, and the interior is placed by adjustMarkerPositions.
		if (observCount > markerCount) {
			markerPos[0] = 1;
			markerPos[markerCount - 1] = observCount;
			adjustMarkerPositions(markerPos, desiredPositions, 0, markerCount - 1);
		}

		// Calculates the height of all middle (=not max, min) markers.
		switch (type) {
		case AVERAGE:
			for (int c = 1; c < maxM - 1; c++) {

				// Marker c stands for quantile (pos - 1) / (n - 1); position 51 of n = 101 gives
				// 0.5. Its height is the count-weighted average of the inputs' heights at that
				// quantile, clamped to [min, max].
				markerHeights[c] = averageQuantile(percentileList, (markerPos[c] - 1.0) / (observCount - 1), min, max);
			}
			break;
		case BISECTION_SEARCH:
			double qMin = min;
			// Each search starts at the previous marker's height and quantile, so heights come out
			// non-decreasing.
			for (int c = 1; c < maxM - 1; c++) {
				double qMin2 = (markerPos[c - 1] - 1.0) / (observCount - 1);
				double qMax2 = (markerPos[c] - 1.0) / (observCount - 1);
				double q = bisectionSearch(percentileList, qMax2, qMin, max, qMin2, 1.0);
				markerHeights[c] = q;
				qMin = q;
			}
			break;
		case BISECTION_SEARCH_FAST:
			// Candidates are the meaningful marker heights of all inputs, at most min(observCount,
			// markerCount) per input, sorted ascending.
			int hugeHeightCount = 0;
			for (Percentiles p : percentileList) {
				hugeHeightCount += Math.min(p.observCount, p.markerCount);
			}
			double[] hugeHeightList = new double[hugeHeightCount];
			int hugeHeightListEnd = 0;
			for (Percentiles p : percentileList) {
				double[] mh = p.getMarkerHeights();
				int obs = Math.min(p.getObservCount(), p.getMarkerHeights().length);
				for (int i = 0; i < obs; ++i) {
					hugeHeightList[hugeHeightListEnd++] = mh[i];
				}
			}
			Arrays.sort(hugeHeightList, 0, hugeHeightListEnd);

			double[] foundPValues = new double[hugeHeightCount];
			// The cache is shared by all markers of this call.
			Arrays.fill(foundPValues, -1.0);
			int li = 0;
			int ri = hugeHeightListEnd - 1;
			// li and ri stay at the full candidate range for every marker; the shared cache keeps
			// repeated probes cheap.
			for (int c = 1; c < maxM - 1; c++) {
				double quantile = (markerPos[c] - 1.0) / (observCount - 1);
				double h = fastBisectionSearch(percentileList, quantile, hugeHeightList, foundPValues, li, ri);
				markerHeights[c] = h;
			}
			break;
		case DENSITY_INTEGRATION:
			int allHeightSize = 0;
			for (Percentiles p : percentileList) {
				allHeightSize += Math.min(p.observCount, p.markerCount);
			}
			double[] allHeights = new double[allHeightSize];
			int allHeightEnd = 0;
			for (Percentiles p : percentileList) {
				double[] mh = p.getMarkerHeights();
				int obs = Math.min(p.getObservCount(), mh.length);
				for (int i = 0; i < obs; ++i) {
					allHeights[allHeightEnd++] = mh[i];
				}
			}
			Arrays.sort(allHeights);
			double[] aggDensity = new double[allHeightSize];
			// aggDensity[i] is the expected number of observations at or below allHeights[i]: each
			// input's CDF times its count, summed. That makes it comparable with marker ranks. It
			// costs one getP per input and candidate.
			for (int i = 0; i < allHeightSize; ++i) {
				double summedDensity = 0.0d;
				for (Percentiles p : percentileList) {
					double bias = p.getP(allHeights[i]);
					summedDensity += bias * p.getObservCount();
				}
				aggDensity[i] = summedDensity;
			}

			int j = 1;
			int i = 1;
			double lastValue = min;
			// Each marker takes the height where the cumulative count reaches its rank,
			// interpolated between neighbouring candidates and never below the previous marker.
			// Example: counts 40 and 60 at heights 10 and 20 give height 15 for rank 50.
			while (i < allHeightSize && j < markerCount) {
				if (aggDensity[i] < markerPos[j]) {
					++i;
					continue;
				}
				double diff = StatisticsUtils.linearInterpolation(aggDensity[i - 1], aggDensity[i], allHeights[i - 1], allHeights[i], markerPos[j]);
				if (diff < lastValue) {
					diff = lastValue;
				}
				markerHeights[j] = diff;
				lastValue = diff;
				++j;
			}
			// Markers the cumulative count never reaches are set to max.
			while (j < markerCount) {
				markerHeights[j] = max;
				++j;
			}
			markerHeights[markerCount - 1] = max;
			break;
		}
	}

	/**
	 * Recursively bisects the marker index range [min, max]. The middle marker goes to its rounded
	 * desired position, clamped so that every index between min and max still gets its own integer
	 * position. Example: positions[0]=1, positions[4]=5, desired 4.6 for index 2 rounds to 5,
	 * which leaves no room for index 3, so it becomes 5 - (4 - 2) = 3. The field desiredPositions
	 * is read; the parameter is only passed down.
	 */
	private void adjustMarkerPositions(int[] positions, double[] desiredPos, int min, int max) {
		// Recursive adjustment of the positions.
		if ((max - min) < 2) {
			return;
		}
		int newIndex = (min + max) / 2;
		int newPos = (int) Math.round(desiredPositions[newIndex]);
		if (positions[max] - newPos < (max - newIndex)) {
			newPos = positions[max] - (max - newIndex);
		} else if (newPos - positions[min] < (newIndex - min)) {
			newPos = positions[min] + (newIndex - min);
		}
		positions[newIndex] = newPos;
		if (newIndex - min > 1) {
			adjustMarkerPositions(positions, desiredPos, min, newIndex);
		}
		if (max - newIndex > 1) {
			adjustMarkerPositions(positions, desiredPos, newIndex, max);
		}
	}

	private double averageQuantile(List<Percentiles> percentileList, double q, double min, double max) {
		double dividend = 0;
		double divisor = 0;
		for (Percentiles p : percentileList) {
			if (p.getObservCount() > 0) {
				divisor += p.getObservCount();
				dividend += p.getQuantile(q) * p.getObservCount();
			}
		}

		double quantile = dividend / divisor; // Weighted average by number of observations per percentile.

		if (quantile < min) {
			quantile = min;
		} else if (quantile > max) {
			quantile = max;
		}
		return quantile;
	}

	/**
	 * Interpolation search for the height whose averaged CDF equals quantile. [min, max] brackets
	 * the height, and the bias arguments hold the CDF values at the bracket ends. Each probe stays
	 * at least 5 % of the interval away from either end, so the bracket always shrinks. An exact
	 * CDF hit returns at once; otherwise the loop stops when the width drops below 1e-7 of |max +
	 * min| and returns the midpoint.
	 */
	private static double bisectionSearch(List<Percentiles> percentileList, double quantile, double min, double max, double lowerBiasInitial, double upperBiasInitial) {
		double heightInterpolationB = 0.95;
		double heightInterpolationA = 1 - heightInterpolationB;
		double threshold = 0.0000001;

		// The next height is extrapolated from the cached bias values of the lower and upper point. To increase the
		// stability of the algorithm, it is kept at least 5% (of the height interval) away from either point.
		double height = StatisticsUtils.linearInterpolation(lowerBiasInitial, upperBiasInitial, min, max, quantile);
		while (max - min > Math.abs(max + min) * threshold) {
			double l = heightInterpolationB * min + heightInterpolationA * max;
			double u = heightInterpolationA * min + heightInterpolationB * max;
			if (height < l) {
				height = l;
			} else if (height > u) {
				height = u;
			}

			double bias1 = averageP(percentileList, height);
			if (bias1 > quantile) {
				max = height;
				upperBiasInitial = bias1;
			} else if (bias1 < quantile) {
				min = height;
				lowerBiasInitial = bias1;
			} else {
				return height;
			}
			height = StatisticsUtils.linearInterpolation(lowerBiasInitial, upperBiasInitial, min, max, quantile);
		}
		height = (min + max) / 2;
		return height;
	}

	/**
	 * Same search as bisectionSearch, but over a sorted array of candidate heights. It narrows an
	 * index bracket [li, ri] around quantile, caches averaged CDF values in foundQuantiles, and
	 * interpolates the height between the two bracketing candidates.
	 */
	private static double fastBisectionSearch(List<Percentiles> percentileList, double quantile, double[] allPossibleHeights, double[] foundQuantiles, int allPossibleHeightsLeftIndex,
			int allPossibleHeightsRightIndex) {
		fillMissingHeight(percentileList, foundQuantiles, allPossibleHeightsLeftIndex, allPossibleHeights);
		fillMissingHeight(percentileList, foundQuantiles, allPossibleHeightsRightIndex, allPossibleHeights);

		int li = allPossibleHeightsLeftIndex;
		int ri = allPossibleHeightsRightIndex;
		boolean fillLeft = true;
		boolean fillRight = true;
		while (ri - li > 1) {
			int m = interpolatedIndex(quantile, foundQuantiles, li, ri);
			// After a bound moves, candidates already cached between that bound and the probe are
			// scanned to tighten the bracket without new CDF evaluations. The first cached value
			// on the far side of quantile ends the scan.
			if (fillLeft) {
				fillLeft = false;
				for (int i = li + 1; i < m; ++i) {
					if (foundQuantiles[i] < 0) {
						continue;
					} else if (foundQuantiles[i] < quantile) {
						li = i;
					} else {
						break;
					}
				}
			}
			if (fillRight) {
				fillRight = false;
				for (int i = ri - 1; i > m; --i) {
					if (foundQuantiles[i] < 0) {
						continue;
					} else if (foundQuantiles[i] > quantile) {
						ri = i;
					} else {
						break;
					}
				}
			}
			// If the indizes are very near to each other (or equal), we should break the loop.
			if (li + 1 >= ri) {
				break;
			}

			fillMissingHeight(percentileList, foundQuantiles, m, allPossibleHeights);
			if (foundQuantiles[m] > quantile) {
				ri = m;
				fillRight = true;
			} else if (foundQuantiles[m] < quantile) {
				li = m;
				fillLeft = true;
			} else {
				// Exact hit: the bracket becomes [m, m + 1], so the interpolation below yields the
				// height at m. m + 1 never exceeds the old ri because m < ri.
				li = m;
				ri = li + 1;
				break;
			}
		}
		fillMissingHeight(percentileList, foundQuantiles, li, allPossibleHeights);
		fillMissingHeight(percentileList, foundQuantiles, ri, allPossibleHeights);

		double height = StatisticsUtils.linearInterpolation(foundQuantiles[li], foundQuantiles[ri], allPossibleHeights[li], allPossibleHeights[ri], quantile);
		// NaN comes from 0/0 when both bracket ends carry the same CDF value.
		if (Double.isNaN(height)) {
			height = (allPossibleHeights[li] + allPossibleHeights[ri]) / 2;
		}
		return height;
	}

	/**
	 * Guesses the probe by interpolating quantile between the cached CDF values at both ends. It
	 * falls back to the midpoint on NaN or when the guess is not strictly inside, so every probe
	 * narrows the bracket.
	 */
	private static int interpolatedIndex(double quantile, double[] foundQuantiles, int leftIndex, int rightIndex) {
		int m;
		// Estimate the index by linear interpolation of the known quantiles at both boundaries.
		double mDouble = StatisticsUtils.linearInterpolation(foundQuantiles[leftIndex], foundQuantiles[rightIndex], leftIndex, rightIndex, quantile);
		if (Double.isNaN(mDouble)) {
			m = (leftIndex + rightIndex) / 2;
		} else {
			m = (int) Math.round(mDouble);
			if (m <= leftIndex || m >= rightIndex) {
				m = (leftIndex + rightIndex) / 2;
			}
		}
		return m;
	}

	/**
	 * A negative cache entry means the CDF at that candidate has not been computed yet.
	 */
	private static void fillMissingHeight(List<Percentiles> percentileList, double[] allHeights, int index, double[] allPossibleHeights) {
		if (allHeights[index] < 0) {
			allHeights[index] = averageP(percentileList, allPossibleHeights[index]);
		}
	}

	/**
	 * Count-weighted mean of the inputs' CDFs at height; 0.0 when the inputs hold no observations.
	 */
	private static double averageP(List<Percentiles> percentileList, double height) {
		long observCount = 0;
		double dividend = 0.0;
		for (Percentiles p : percentileList) {
			observCount += p.getObservCount();
			dividend += p.getP(height) * p.getObservCount();
		}
		// Weighted average by number of observations per percentile.
		return observCount == 0 ? 0.0 : (dividend / observCount);
	}

	/**
	 * Create a exact deep clone / copy.
	 */
	@Override
	public Percentiles clone() {
		Percentiles c;
		try {
			c = (Percentiles) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new CloneFailedException("Impossible CloneNotSupportedException", e);
		}
		// Arrays are copied so that the clone and this object can be updated independently.
		c.markerHeights = markerHeights.clone();
		c.markerPos = markerPos.clone();
		c.desiredPositions = desiredPositions.clone();
		c.markerQuantiles = copyMarkerQuantiles();
		return c;
	}

	/**
	 * Allowed marker counts run from 3 to the length of the default table (29).
	 */
	private int checkMarkerCount(int _markerCount) {
		if (_markerCount < 3) {
			throw new IllegalArgumentException("Less than three markers not allowed.");
		}
		if (_markerCount > defaultQuantiles.length) {
			throw new IllegalArgumentException("More than " + defaultQuantiles.length + " markers not allowed.");
		}
		return _markerCount;
	}

	private void initDefault(int _observCount) {
		markerCount = defaultQuantiles.length;
		observCount = _observCount;
		markerQuantiles = defaultQuantiles;
		desiredPositions = new double[markerCount];
	}

	/**
	 * Each marker's quantile is its normalized rank; position 51 of 101 observations gives 0.5.
	 */
	private void initFromPositions(int[] _markerPositions, int _observCount) {
		markerCount = checkMarkerCount(_markerPositions.length);
		observCount = _observCount;
		markerQuantiles = new double[markerCount];
		desiredPositions = new double[markerCount];
		double oc_1 = observCount - 1.0;
		for (int n = 0; n < markerCount; n++) {
			markerQuantiles[n] = (_markerPositions[n] - 1.0) / oc_1;
		}
	}

	/**
	 * Recalculate desiredPositions from counter, markerCount and markerQuantiles.
	 */
	private void updateDesiredPositions() {
		// Example for n = 101 and q = 0.9: desired position 1 + 100 * 0.9 = 91.
		if (observCount <= markerCount) {
			for (int n = 0; n < markerCount; n++) {
				desiredPositions[n] = n + 1;
			}
		} else {
			double oc_1 = observCount - 1.0;
			for (int n = 0; n < markerCount; n++) {
				desiredPositions[n] = 1.0 + oc_1 * markerQuantiles[n];
			}
		}
	}

	/**
	 * Optimized copy of markerQuantiles.
	 * 
	 * @return not null.
	 */
	private double[] copyMarkerQuantiles() {
		// The default table is shared rather than copied; this class never writes into it.
		if (markerQuantiles == defaultQuantiles) {
			return markerQuantiles;
		}
		return markerQuantiles.clone();
	}

	/** Returns the markerHeights array */
	public final double[] getMarkerHeights() {
		// Returns the live array; changes made by the caller alter this object.
		return markerHeights;
	}

	/** Returns the markerPos array */
	public final int[] getMarkerPos() {
		return markerPos;
	}

	/**
	 * Returns the actual number of observations.
	 * 
	 * @return observation count
	 */
	@Override
	public final int getObservCount() {
		return observCount;
	}

	/**
	 * See {@link PercentilesInterface#getP(double)}.
	 * 
	 * @param height
	 *            input value
	 * @return output value
	 */
	@Override
	public double getP(double height) {
		// With no observations every height maps to 1.0. With a single observation any height at
		// or above min maps to 1.0.
		if (observCount == 0) {
			return 1.0;
		} else if (height < min || height == Double.NEGATIVE_INFINITY) {
			return 0.0;
		} else if (height >= max || observCount == 1 || Double.isNaN(height) || height == Double.POSITIVE_INFINITY) {
			return 1.0;
		}

		// Only the filled part is searched; entries past it are not observations.
		int index = Arrays.binarySearch(markerHeights, 0, Math.min(observCount, markerCount), height);

		if (index < 0) {
			// The distribution function is the inverse of the quantile function. It is approximated from the markers:
			// F(h_n) = (pos_n - 1) / (observCount - 1), linearly interpolated between neighbouring markers.

			index = -(index + 1);
			while ((index > 0) && (markerHeights[index] == markerHeights[index - 1])) {
				--index;
			}
			if (index <= 0) {
				// A value below the minimum observed value was submitted.
				// Return probability 0.
				return 0.0;
			} else if ((index < markerCount) && (index < observCount)) {
				// markerHeights[index] and its predecessor are scaled linearly.
				double deltaX = (markerHeights[index] - markerHeights[index - 1]);
				// Between two markers the CDF rises linearly. Example: heights 10 and 20 at ranks
				// 11 and 21 with n = 101 give 0.1 + 0.1 * 5 / 10 = 0.15 for height 15.
				double deltaP = (double) (markerPos[index] - markerPos[index - 1]) / (observCount - 1);

				// Guard against a height difference too small for the division.
				if (deltaP >= deltaX * Double.MAX_VALUE) {
					return (double) (markerPos[index - 1] - 1) / (observCount - 1);
				}
				return deltaP * (height - markerHeights[index - 1]) / deltaX + (double) (markerPos[index - 1] - 1) / (observCount - 1);
			} else {
				// The height is above the known markers. Return probability 1.0.
				return 1.0;
			}
		}
		// Within a run of equal heights, the binary search may hit any one of them.
		return (double) (markerPos[index] - 1) / (observCount - 1); // direct hit
	}

	/**
	 * See {@link PercentilesInterface#getQuantile(double)}.
	 * 
	 * @param quantile
	 *            input value
	 * @return output value
	 */
	@Override
	public double getQuantile(double quantile) {
		// Quantiles at or beyond the ends return the exact min and max.
		if (quantile >= 1) {
			return max;
		} else if (quantile <= 0) {
			return min;
		} else {
			double height = interpolateQuantile(quantile);
			// for the case of steep interpolation, the returned value might exceed the max/min value
			// depending on the double values. Fix this here.
			return height > max ? max : (height < min ? min : height);
		}
	}

	private double interpolateQuantile(double quantile) {
		double result;
		if (observCount <= markerCount) {
			// Linear interpolation between observations because there are at least as many markers as observations.
			if (observCount == 0) {
				// getQuantile clamps this placeholder to max.
				result = Double.MAX_VALUE;
			} else {
				// Spacing between observations is 1 / (n - 1). Example: n = 5 and q = 0.6 give idx
				// = 2 and h2 + 0.4 * (h3 - h2).
				int idx = (int) ((observCount - 1) * quantile);
				if (idx >= observCount - 1) {
					// Return the last (and maximum) observation.
					result = markerHeights[observCount - 1];
				} else {
					double pixel = 1.0 / (observCount - 1);
					result = markerHeights[idx] + (markerHeights[idx + 1] - markerHeights[idx]) / pixel * (quantile - idx * pixel);
				}
			}
		} else {
			// There are more observations than markers.
			double obs = quantile * (observCount - 1) + 1.0;
			// interpolation between quantiles
			int median = Arrays.binarySearch(markerPos, (int) (obs));
			if (median < 0) {
				median = -(median + 1);
			} else {
				++median;
			}
			if (median >= markerCount) {
				// Return the last (and maximum) observation.
				result = markerHeights[markerCount - 1];
			} else {
				double heightDelta = (markerHeights[median] - markerHeights[median - 1]);
				int posDelta = (markerPos[median] - markerPos[median - 1]);
				// heightDelta and posDelta should never be negative as the markers are sorted ascending.
				double diff = obs - markerPos[median - 1];
				result = markerHeights[median - 1] + (heightDelta / posDelta) * diff; // Linear interpolation.
			}
		}
		return result;
	}

	/**
	 * Adds the first observCount values of the given array to the percentiles. The order of the method calls will be <code>add(values[0])</code>, then <code>add(values[observCount - 1])</code>, then
	 * <code>add(values[1])</code>, then <code>add(values[observCount - 2])</code> and so on.
	 * 
	 * @param values
	 *            to add
	 * @param observCount
	 *            number of observation to add
	 */
	public void addInShuffledOrder(double[] values, int observCount) {
		// For 5 values the order is 0, 4, 1, 3, 2. Only the first observCount entries are read.
		int start = 0;
		int end = observCount - 1;

		while (start <= end) {
			if (start < observCount - end) {
				add(values[start++]);
			} else {
				add(values[end--]);
			}
		}
	}

	/**
	 * Adds count height values. If count is 1, only start is added. Otherwise the values are spaced linearly from range down to swap.
	 * 
	 * @param count
	 *            the number of values to add.
	 * @param start
	 *            the height added if count is 1.
	 * @param range
	 *            the first height added.
	 * @param swap
	 *            the last height added.
	 */
	public void addMultiple(long count, double start, double range, double swap) {
		// For count = 3 the heights are range, (range + swap) / 2 and swap. A count of 0 or less
		// adds nothing.
		if (count == 1) {
			add(start);
			return;
		}

		long swapWeight = 0;
		long rangeWeight = count - 1;

		while (rangeWeight >= 0) {
			double height = (rangeWeight * range + swapWeight * swap) / (count - 1);
			add(height);
			--rangeWeight;
			++swapWeight;
		}
	}

	/**
	 * Adds one observation to the percentile, possibly adjusting the markers.
	 * 
	 * @param height
	 *            to add
	 */
	@Override
	public void add(double height) {
		// Min and max are updated before the rank search, for every observation including the
		// filling phase.
		updateMax(height);
		updateMin(height);

		/* STEP 1: find the cell of the new observation */
		int k = Arrays.binarySearch(markerHeights, height);
		if (k < 0) {
			k = -(k + 1);
		} else {
			++k; // always insert right
		}
		// Filling phase: markerHeights[0..observCount-1] hold the exact sorted observations and
		// markerPos stays 1..markerCount.
		if (observCount < markerCount) {
			/*
			 * While there are less than markerCount observations, the marker heights hold the sorted observations.
			 */
			if (k <= observCount) {
				// insert in the middle, moving the following values
				for (int i = observCount; i > k; i--) {
					markerHeights[i] = markerHeights[i - 1];
				}
				markerHeights[k] = height;
			} else {
				// The insertion point lies past the filled prefix only when the value is not below
				// the Double.MAX_VALUE placeholders; the value is then placed right after the
				// filled prefix.
				markerHeights[observCount] = height;
			}
			++observCount;
			return;
		}

		// handle the extreme cases (k==0 or k==markerCount)
		if (k == 0) {
			// new minimum
			markerHeights[0] = height;
			// The new minimum becomes marker 0's height directly. k = 1 keeps marker 0 at position
			// 1 and shifts only the markers above it.
			k = 1;
		} else if (k == markerCount) {
			// new maximum
			markerHeights[markerCount - 1] = height;
			// Only the last marker's rank grows, so it keeps sitting at observCount.
			k = markerCount - 1;
		}

		// Every marker at or right of the cell moves up one rank. Invariant afterwards:
		// markerPos[0] is 1 and markerPos[markerCount - 1] equals observCount.
		for (int i = k; i < markerCount; i++) {
			++markerPos[i];
		}
		++observCount;
		/* Step 2 */
		if (observCount == markerCount + 1) {
			updateDesiredPositions();
		} else {
			// Recurrence formula for the desired positions.
			for (int i = 0; i < markerCount; i++) {
				desiredPositions[i] = desiredPositions[i] + markerQuantiles[i];
			}
		}
		/* Step 3 */

		for (int i = 1; i < markerCount - 1; i++) {
			// Move the marker if it is at least one position away from its desired position.
			double d = desiredPositions[i] - markerPos[i];
			// A marker moves by one rank only when it is at least one position off its desired
			// position and the neighbour in that direction leaves a gap, so positions stay
			// strictly increasing.
			if ((d >= 1 && (markerPos[i + 1] - markerPos[i]) > 1) || (d <= -1 && (markerPos[i - 1] - markerPos[i]) < -1)) {
				int d_sign = (d > 0) ? 1 : -1;
				double sign = d_sign == 1 ? 1 : -1;

				double dist1 = markerPos[i] - markerPos[i - 1];
				double dist2 = markerPos[i + 1] - markerPos[i];

				double parabolic1 = (dist1 + sign) * (markerHeights[i + 1] - markerHeights[i]) / dist2;
				double parabolic2 = (dist2 - sign) * (markerHeights[i] - markerHeights[i - 1]) / dist1;

				// Piecewise-parabolic prediction of marker i's height after moving it by sign,
				// fitted through both neighbours.
				double parabolic = markerHeights[i] + (sign / (markerPos[i + 1] - markerPos[i - 1])) * (parabolic1 + parabolic2);

				if (markerHeights[i - 1] < parabolic && parabolic < markerHeights[i + 1]) {
					// The parabolic estimation keeps the heights ordered.
					markerHeights[i] = parabolic;
				} else {
					// linear estimation
					markerHeights[i] = markerHeights[i] + sign * (markerHeights[i + d_sign] - markerHeights[i]) / (markerPos[i + d_sign] - markerPos[i]);
				}
				markerPos[i] += d_sign;
			}
		}
	}

	/**
	 * @return Timestamp.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Informative only. No other functionality.
	 * 
	 * @param timestamp
	 *            : timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Dummy main method. Method doesn't do anything.
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(String[] args) {
	}

	/**
	 * @return The id of the measure this {@link Percentiles} is stored for.
	 */
	public int getMeasureid() {
		return measureid;
	}

	/**
	 * @param measureid
	 *            The id of the measure this {@link Percentiles} is stored for.
	 */
	public void setMeasureid(int measureid) {
		this.measureid = measureid;
	}

	private void updateMax(double value) {
		// The first observation replaces the initial max of 0.0.
		if (observCount == 0) {
			max = value;
		} else {
			max = Math.max(max, value);
		}
	}

	private void updateMin(double value) {
		// The first observation replaces the initial min of 0.0.
		if (observCount == 0) {
			min = value;
		} else {
			min = Math.min(min, value);
		}
	}

	/**
	 * @return A copy of the marker quantiles.
	 */
	public double[] getMarkerQuantiles() {
		return markerQuantiles.clone();
	}

	/**
	 *
	 * @return the <code>Maximum</code> value.
	 */
	public double getMax() {
		return max;
	}

	/**
	 *
	 * @return the <code>Minimum</code> value.
	 */
	public double getMin() {
		return min;
	}

	/**
	 * @return The {@link GRANULARITY}.
	 */
	public GRANULARITY getGranularity() {
		return granularity;
	}

	/**
	 * @param granularity
	 *            The {@link GRANULARITY}.
	 */
	public void setGranularity(GRANULARITY granularity) {
		this.granularity = granularity;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((granularity == null) ? 0 : granularity.hashCode());
		result = prime * result + Arrays.hashCode(desiredPositions);
		result = prime * result + Arrays.hashCode(markerHeights);
		result = prime * result + markerCount;
		result = prime * result + observCount;
		result = prime * result + Arrays.hashCode(markerPos);
		result = prime * result + Arrays.hashCode(markerQuantiles);
		long temp;
		temp = Double.doubleToLongBits(max);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + measureid;
		temp = Double.doubleToLongBits(min);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		Percentiles other = (Percentiles) obj;
		if (granularity == null) {
			if (other.granularity != null) {
				return false;
			}
		} else if (!granularity.equals(other.granularity)) {
			return false;
		}
		if (!arraysAlmostEqual(desiredPositions, other.desiredPositions)) {
			return false;
		}
		if (!arraysAlmostEqual(markerHeights, other.markerHeights)) {
			return false;
		}
		if (markerCount != other.markerCount) {
			return false;
		}
		if (observCount != other.observCount) {
			return false;
		}
		if (!Arrays.equals(markerPos, other.markerPos)) {
			return false;
		}
		if (!arraysAlmostEqual(markerQuantiles, other.markerQuantiles)) {
			return false;
		}
		/** doubles are compared rounded to the 7th decimal place */
		if (!almostEqual(max, other.max)) {
			return false;
		}
		if (measureid != other.measureid) {
			return false;
		}
		if (!almostEqual(min, other.min)) {
			return false;
		}
		if (timestamp != other.timestamp) {
			return false;
		}
		return true;

	}

	/**
	 * compares if a two double arrays differ barely. The {@link BigDecimal} conversion is used to set a rounding.
	 * 
	 * @param markerHeights
	 *            the array to be compared to.
	 * @param markerHeights2
	 *            the array to be compared.
	 * @return {@code true} if the arrays are equal after rounding to the 7th decimal fractional digit, {@code false} otherwise.
	 */
	private boolean arraysAlmostEqual(double[] markerHeights, double[] markerHeights2) {
		if (markerHeights.length != markerHeights2.length) {
			return false;
		}
		for (int i = 0; i < markerHeights2.length; ++i) {
			if (!almostEqual(markerHeights[i], markerHeights2[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * compares if two double values differ barely. The {@link BigDecimal} conversion is used to set a rounding.
	 * 
	 * @param markerHeights
	 *            the value to be compared to.
	 * @param markerHeights2
	 *            the value to be compared.
	 * @return {@code true} if the values are equal after rounding to the 7th decimal fractional digit, {@code false} otherwise.
	 */
	private boolean almostEqual(double markerHeights, double markerHeights2) {
		int rounder = 7;
		// new BigDecimal throws NumberFormatException for NaN or infinite values, so equals throws
		// when such values are compared.
		BigDecimal bd1 = new BigDecimal(markerHeights).setScale(rounder, BigDecimal.ROUND_HALF_UP);
		BigDecimal bd2 = new BigDecimal(markerHeights2).setScale(rounder, BigDecimal.ROUND_HALF_UP);
		return bd1.equals(bd2);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Percentiles [");
		builder.append("mc=").append(this.markerCount);

		builder.append(", oc=").append(this.observCount);
		builder.append(", min=").append(this.min);
		builder.append(", P50=").append(this.getQuantile(MEDIAN));
		builder.append(", P90=").append(this.getQuantile(PERCENTILE90));

		builder.append(", max=").append(this.max);

		builder.append("]");
		return builder.toString();
	}

	/**
	 * produces a string representing the current Percentile including all marker information.
	 * 
	 * @return String.
	 */
	public String toDetailedString() {
		return this.toDetailedString("");
	}

	public String toDetailedString(String indent) {
		String timestampFormated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z)").format(new Date(this.timestamp));
		String zFormat = "Observations={0} | MarkerCount={1} | Granularity={2} | min={3} | max={4} | timestamp={5}";
		String zLine = TextUtils.merge(zFormat, new Object[] { this.observCount, this.markerHeights.length, this.granularity, this.min, this.max, timestampFormated });

		StringBuilder sb = new StringBuilder(indent);
		sb.append(zLine);
		sb.append("\n").append(indent);
		sb.append("PosInc: ").append(ArrayUtil.implode(this.getMarkerQuantiles(), "|"));
		sb.append("\n").append(indent);
		sb.append("MarkerPos: ").append(ArrayUtil.implode(this.getMarkerPos(), "|"));
		sb.append("\n").append(indent);
		sb.append("MarkerHeights: ").append(ArrayUtil.implode(this.getMarkerHeights(), "|"));
		return sb.toString();
	}

	/**
	 * Two-sample KS comparison of this with p, reported at P50 and P90. Example: 100 observations
	 * on each side give sqrt(50) ≈ 7.07, so at confidence 0.95 the threshold is 1.36 / 7.07 ≈
	 * 0.19.
	 */
	public StatisticsUtils.TestResult[] ksTest(Percentiles p, KsTestConfigurationInterface ktci) {

		// Two-sample Kolmogorov-Smirnov test.

		double observFactor = Math.sqrt((this.observCount * (double) p.observCount) / (this.observCount + (double) p.observCount));

		// ktcv holds the KS-Test rejection threshold: the critical value divided by sqrt((n1*n2) / (n1+n2)).
		double ktcv = ksCriticalValue(ktci.getKsTestConfidence()) / observFactor;

		// Fewer than 30 observations on either side yields non-significant results with NaN
		// bounds.
		if (p.observCount < minSampleSize || observCount < minSampleSize) {
			return buildKsTestResults(Double.NaN, ktcv, p, ktci);
		} else if (max < p.min) {
			// Edge-case: all values of this are below all values of p, so the distance is maximal.
			return buildKsTestResults(+1, ktcv, p, ktci);
		} else if (min > p.max) {
			// again, just swap a and b, an identical case as before!
			return buildKsTestResults(-1, ktcv, p, ktci);
		} else {
			// Only an exact match of min, max and all heights skips the distance computation.
			if (min == p.min && max == p.max && Arrays.equals(markerHeights, p.markerHeights)) // Edge-case: identical
				// distributions, no violation
				return buildKsTestResults(0, ktcv, p, ktci);
			else {
				// All other cases
				double maxDiff = this.maxCdfDifference(p);
				return buildKsTestResults(maxDiff, ktcv, p, ktci);
			}
		}
	}

	/**
	 * Walks both marker sequences by height. At each of this object's markers, p's CDF is
	 * interpolated at that height and compared with this CDF. The signed difference with the
	 * largest magnitude is returned. An interpolated value outside [-1, 1] is replaced by 1.
	 */
	private double maxCdfDifference(Percentiles p) {
		// cdf values at the markers of this percentile
		double[] cdfA = this.normalizedPositions();
		// cdf values at the markers of the compared percentile
		double[] cdfB = p.normalizedPositions();

		// ----------------------------------------------------------------------------------------
		double maxCDF_A2B = 0;

		int i = 0, j = 0;

		// Phase 1: walk along this cdf up to the first height of the other cdf.

		while (i < this.markerCount && j < p.markerCount && this.markerHeights[i] < p.markerHeights[j]) {
			i++;
		}

		// Runs only when this distribution starts below p's minimum. firstDiff is this CDF at the
		// last marker below it, where p's CDF is 0.
		if (i != 0) {
			double firstDiff = cdfA[i - 1];
			// All of this lies below p's minimum, so firstDiff is already the maximal distance.
			if (i == this.markerCount) {
				return firstDiff;
			}
			while (i < this.markerCount && j < p.markerCount && this.markerHeights[i] >= p.markerHeights[j]) {
				j++;
			}

			double currentMax;
			if (j == p.markerCount) {
				currentMax = 1 - cdfA[i];
			} else {
				double interpolated = (cdfB[j] - cdfB[j - 1]) / (p.markerHeights[j] - p.markerHeights[j - 1]) * (this.markerHeights[i] - p.markerHeights[j - 1]) + cdfB[j - 1];
				if (Math.abs(interpolated) > 1) {
					currentMax = 1 - cdfA[i];
				} else {
					currentMax = interpolated - cdfA[i];
				}
			}
			if (Math.abs(firstDiff) > Math.abs(currentMax)) {
				maxCDF_A2B = firstDiff;
			} else {
				maxCDF_A2B = currentMax;
			}

			j = 0;
		}
		// ----------------------------------------------------------------------------------------
		while (true) {
			if (i < this.markerCount && j < p.markerCount && this.markerHeights[i] < p.markerHeights[j]) {
				i++;
				continue;
			}

			while (i < this.markerCount && j < p.markerCount && this.markerHeights[i] >= p.markerHeights[j]) {
				j++;
			}

			if (i == this.markerCount) {
				// Iterated through this cdf
				if (Math.abs(cdfB[j] - 1) > Math.abs(maxCDF_A2B)) {
					maxCDF_A2B = cdfB[j] - 1;
				}
				return maxCDF_A2B;
			}

			double currentMax;
			if (j == p.markerCount) {
				currentMax = 1 - cdfA[i];
			} else {
				double interpolated = (cdfB[j] - cdfB[j - 1]) / (p.markerHeights[j] - p.markerHeights[j - 1]) * (this.markerHeights[i] - p.markerHeights[j - 1]) + cdfB[j - 1];
				if (Math.abs(interpolated) > 1) {
					currentMax = 1 - cdfA[i];
				} else {
					currentMax = interpolated - cdfA[i];
				}
			}

			if (Math.abs(currentMax) > Math.abs(maxCDF_A2B)) {
				maxCDF_A2B = currentMax;
			}

			if (j == p.markerCount || (i == this.markerCount && j == p.markerCount)) {
				break;
			}
		}
		return maxCDF_A2B;
	}

	/**
	 * computes the marker positions normalized into the range [0,1].
	 *
	 * @return double[] of the size markerCount with positions in range [0,1].
	 */
	private double[] normalizedPositions() {
		// Normalized rank: position 51 of 101 gives 0.5.
		int count = this.markerCount;
		double[] positions = new double[count];
		double len = this.observCount - 1;
		for (int i = 0; i < count; i++) {
			double d = (this.markerPos[i] - 1) / len;
			positions[i] = d;
		}
		return positions;
	}

	/**
	 * Prepares the KS-Test results for P50 and P90.
	 * 
	 * @param ksDist
	 * @param ksThreshold
	 * @param p
	 * @param ktci
	 * @return
	 */
	private StatisticsUtils.TestResult[] buildKsTestResults(double ksDist, double ksThreshold, Percentiles p, KsTestConfigurationInterface ktci) {
		double p50Res = this.getQuantile(MEDIAN);
		double p90Res = this.getQuantile(PERCENTILE90);

		if (Double.isNaN(ksDist)) {
			return new StatisticsUtils.TestResult[] {
					new StatisticsUtils.KSTestResult(false, StatisticsUtils.adjustValueWithTolerance(p50Res, ktci.getKsTestMinimumViolationP50Absolute(), ktci.getKsTestMinimumViolationP50Relative()), p.getQuantile(MEDIAN),
							Double.NaN, Double.NaN, p.getObservCount(), StatisticsUtils.TestResultType.KSTest50),
					new StatisticsUtils.KSTestResult(false, StatisticsUtils.adjustValueWithTolerance(p90Res, ktci.getKsTestMinimumViolationP90Absolute(), ktci.getKsTestMinimumViolationP90Relative()), p.getQuantile(PERCENTILE90),
							Double.NaN, Double.NaN, p.getObservCount(), StatisticsUtils.TestResultType.KSTest90) };
		}

		// Large samples shrink the threshold, and a threshold below the configured one also counts
		// as significant. Bounds are p's quantiles at q ± threshold; getQuantile clamps those
		// outside [0, 1] to min and max.
		boolean significant = Math.abs(ksDist) > ksThreshold || ksThreshold < ktci.getKsTestSignificanceThreshold();

		return new StatisticsUtils.TestResult[] {
				new StatisticsUtils.KSTestResult(significant, StatisticsUtils.adjustValueWithTolerance(p50Res, ktci.getKsTestMinimumViolationP50Absolute(), ktci.getKsTestMinimumViolationP50Relative()),
						p.getQuantile(MEDIAN), p.getQuantile(MEDIAN + Math.abs(ksThreshold)), p.getQuantile(MEDIAN - Math.abs(ksThreshold)), p.getObservCount(), StatisticsUtils.TestResultType.KSTest50),
				new StatisticsUtils.KSTestResult(significant, StatisticsUtils.adjustValueWithTolerance(p90Res, ktci.getKsTestMinimumViolationP90Absolute(), ktci.getKsTestMinimumViolationP90Relative()),
						p.getQuantile(PERCENTILE90), p.getQuantile(PERCENTILE90 + Math.abs(ksThreshold)), p.getQuantile(PERCENTILE90 - Math.abs(ksThreshold)), p.getObservCount(), StatisticsUtils.TestResultType.KSTest90) };
	}

	/**
	 * Find the critical value for the KS-test at a specific confidence.
	 *
	 * @param confidence
	 *            the confidence the test should be performed.
	 * @return the critical value.
	 */
	private static double ksCriticalValue(double confidence) {

		// Confidence bands, not exact values: 0.95 maps to 1.36 and 0.99 to 1.63.
		if (confidence < 0.91)
			return 1.22;
		if (confidence < 0.96)
			return 1.36;
		if (confidence < 0.98)
			return 1.48;
		if (confidence < 0.993)
			return 1.63;
		if (confidence < 0.997)
			return 1.73;

		return 1.95;
	}

	/**
	 * Creates a non-significant KS-Test result for a given quantile (e.g. too little measurements).
	 *
	 * @param q
	 *            The quantile, i.e. 0.9 for P90
	 * @param currentHistRefMedian
	 *            The reference value.
	 * @return a non-significant KS-test result.
	 */
	public StatisticsUtils.KSTestResult createNonSignificantKsTestResult(double q, double currentHistRefMedian, StatisticsUtils.TestResultType type) {
		return new StatisticsUtils.KSTestResult(false, currentHistRefMedian, this.getQuantile(q), Double.NaN, Double.NaN, this.getObservCount(), type);
	}

	/**
	 * Conducts a KS-Test at a specific quantile.
	 *
	 * @param p
	 *            the Percentiles, that are compared to "this"
	 * @param q
	 *            the Quantile to compare
	 * @param type
	 *            the test result type in the result
	 * @return
	 */
	public StatisticsUtils.KSTestResult ksTestAtSpecificPercentile(Percentiles p, double q, StatisticsUtils.TestResultType type, double currentAlpha, double minViolationAbsReference, double minViolationRelReference, double compareP, double compareValue, double ktcv2, boolean isPreviousSmoothedHistRef) {

		double alpha = currentAlpha;

		// A negative compareValue means no reference was given. The reference is then derived from
		// this quantile with absolute and relative tolerance.
		double currentHistRefMedian = compareValue;
		if (currentHistRefMedian < 0) {
			currentHistRefMedian = StatisticsUtils.adjustValueWithTolerance(this.getQuantile(q), minViolationAbsReference, minViolationRelReference, this.getQuantile(compareP));
		}

		double observFactor = Math.sqrt((this.observCount * (double) p.observCount) / (this.observCount + (double) p.observCount));
		double ktcv = ksCriticalValue(alpha) / observFactor;

		// Significant when p's CDF at the reference height is more than ktcv away from q, or when
		// ktcv falls below ktcv2.
		if (!isPreviousSmoothedHistRef && p.observCount >= minSampleSize && this.observCount >= minSampleSize) {

			// ktcv = KS violation threshold value
			boolean significant = Math.abs((q - p.getP(currentHistRefMedian))) > ktcv || ktcv < ktcv2;

			double windowsMedian;

			double lowerShape = Double.NaN;
			double upperShape = Double.NaN;

			windowsMedian = p.getQuantile(q);

			if (significant) {
				lowerShape = p.getQuantile(q - ktcv);
				upperShape = p.getQuantile(q + ktcv);
				// If p's quantiles at q - ktcv and q + ktcv do not bracket its quantile at q, a
				// throttled error is logged and a non-significant result is returned.
				if (lowerShape > windowsMedian || upperShape < windowsMedian) {
					if (LogUtil.wouldLogThrotteled(logger, Level.SEVERE, boundsLogThrottle)) {
						String msg = "KS-Test bounds inconsistent for percentiles: " + this.toDetailedString();
						LogUtil.logThrottledErrorMessage(logger, Level.SEVERE, boundsLogThrottle, msg);
					}
					return p.createNonSignificantKsTestResult(q, currentHistRefMedian, type);
				}
			}

			return new StatisticsUtils.KSTestResult(significant, currentHistRefMedian, windowsMedian, upperShape, lowerShape, p.getObservCount(), type);

		} else {
			return p.createNonSignificantKsTestResult(q, currentHistRefMedian, type);
		}
	}

	/**
	 * Conducts a KS-Test using the maximum distance of the full distributions.
	 * 
	 * @param p
	 * @return
	 */
	public StatisticsUtils.KSTestResult ksTestFullAtSpecificPercentile(Percentiles p, double q, StatisticsUtils.TestResultType type, double currentAlpha, double minViolationAbsReference, double minViolationRelReference,
			double ktcv2) {

		double alpha = currentAlpha;

		double currentHistRefMedian = StatisticsUtils.adjustValueWithTolerance(this.getQuantile(q), minViolationAbsReference, minViolationRelReference, 0);

		double observFactor = Math.sqrt((this.observCount * (double) p.observCount) / (this.observCount + (double) p.observCount));
		double ktcv = ksCriticalValue(alpha) / observFactor;

		if (p.observCount >= minSampleSize && this.observCount >= minSampleSize) {
			// ktcv = KS violation threshold value

			double maxCdfDistance = this.maxCdfDifference(p);
			boolean significant = maxCdfDistance > ktcv || ktcv < ktcv2;

			double windowsMedian = p.getQuantile(q);
			double lowerShape = Double.NaN;
			double upperShape = Double.NaN;

			if (significant) {
				lowerShape = p.getQuantile(q - ktcv);
				upperShape = p.getQuantile(q + ktcv);
				if (lowerShape > windowsMedian || upperShape < windowsMedian) {
					if (LogUtil.wouldLogThrotteled(logger, Level.SEVERE, boundsLogThrottle)) {
						String msg = "KS-Test bounds inconsistent for percentiles: " + this.toDetailedString();
						LogUtil.logThrottledErrorMessage(logger, Level.SEVERE, boundsLogThrottle, msg);
					}
					return p.createNonSignificantKsTestResult(q, currentHistRefMedian, type);
				}
			}
			return new StatisticsUtils.KSTestResult(significant, currentHistRefMedian, windowsMedian, upperShape, lowerShape, p.getObservCount(), type);

		} else {
			return p.createNonSignificantKsTestResult(q, currentHistRefMedian, type);
		}
	}

	public void setObserverCount(int count) {
		this.observCount = count;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public void setMin(double min) {
		this.min = min;
	}

	/**
	 * Setters replace state without checks. Heights must stay sorted and match markerCount for
	 * add, getP and getQuantile to work.
	 */
	public void setMarkerHeights(double[] markerHeights) {
		this.markerHeights = markerHeights;
	}

	public void setMarkerPos(int[] markerPos) {
		this.markerPos = markerPos;
	}

}
