package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.sdk.time.Duration;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

/**
 * Class represents a cleaning task which runs every check interval. 
 * 
 * <p> It uses a bucket size for determining the maximum amount of 
 * measures to process in this clean up cycle.  
 * 
 */
class CleanUpRate {
	private static final DebugLogger logger = DebugLogger.useLoggerOfThisClass()
			.logIfAnyDebugFlagIsActive(MeasureTimeOuter.debugMeasureTimeout);

	/**
	 * After the grace period the bucket size always lies within 128..512; during it the size is 0.
	 */
	private static final int minBucketSize = 128;

	private static final int maxBucketSize = 512;

	/**
	 * Indicates that there is no grace period. Therefor this must be -1.
	 */
	static final int NO_GRACE_PERIOD = -1;

	/**
	 * Stores the recommended size to process for this specific check interval.
	 */
	private int bucketSize; 
	
	/**
	 * The interval used to check if the bucket size needs to be adjusted.
	 */
	private final Duration checkInterval;

	/**
	 * Describes how often the life time of a measure is greater (or equal) than
	 * the check interval.
	 * <p>
	 * A factor of 6 e.g. indicates that a life time of 15 minutes and a check
	 * interval of 150 seconds should result in 6 cleanup runs per 15 minutes.
	 * <p>
	 * This is derived from the life time and the check interval.
	 */
	private final int factor;

	/**
	 * Measures the time since the last recalculation of the bucket size.
	 */
	private final Stopwatch stopwatch = Stopwatch.createStarted();

	/**
	 * Contains the last 'factor' clean up rates. This ensures that all rates
	 * from 'now' to the life time 'before now' are used.
	 */
	private final DescriptiveStatistics bucketSizeStatistics;

	/**
	 * The count of checks since last recalculation.
	 */
	private int checkCount = 0;

	/**
	 * Set to NO_GRACE_PERIOD once it has elapsed, so the grace check passes only once.
	 */
	private long gracePeriodMillis;
	
	/**
	 * 
	 * @param lifetime in milliseconds
	 * @param checkInterval the interval describes how often the cleanup should be done
	 */
	CleanUpRate(long lifetime, Duration checkInterval) {
		// The grace period equals the lifetime, so no cleanup buckets are handed out during the
		// first lifetime.
		this(lifetime, lifetime, checkInterval);
	}
	
	/**
	 * 
	 * @param gracePeriod in milliseconds
	 * @param lifetime in milliseconds
	 * @param checkInterval the interval describes how often the cleanup should be done
	 */
	CleanUpRate(long gracePeriod, long lifetime, Duration checkInterval) {
		this.gracePeriodMillis = gracePeriod;
		this.checkInterval = checkInterval;
		Preconditions.checkArgument(lifetime >= checkInterval.toMillis(), "The life time of a measure must be greater than then the check interval. But it was %s milliseconds, whereas the check interval was %s milliseconds.", lifetime, checkInterval.toMillis());
		// Integer division, and the precondition makes the result at least 1. For example, 900,000
		// ms / 150,000 ms = 6. The statistics then keep only the last 6 sizes.
		factor = (int) (lifetime / checkInterval.toMillis());
		bucketSizeStatistics = new DescriptiveStatistics(factor);
	}
	
	int getBucketSize() {
		return bucketSize;
	}
	
	/**
	 * Records the amount of calls of the clean up and recalculates the recommended bucket size.
	 * <p>
	 * The bucket size depends on 'factor' and amount of the times this has been called. Whereas 'factor' is based on check interval and the life time of a measure.
	 * @param recordCount the amount of measures which must be processed
	 */
	void recordCheck(int recordCount) {
		
		// Grace period, skip
		if(NO_GRACE_PERIOD != gracePeriodMillis) {
			// The stopwatch starts at construction, so the grace period counts from then.
			// Grace-period calls do not increase checkCount.
			if(stopwatch.elapsed(TimeUnit.MILLISECONDS) < gracePeriodMillis) {
				bucketSize = 0;
				return;
			}
			
			//reset the grace period
			logger.debugLogFormat(Level.INFO, "Grace period elapsed after '%d' milliseconds", gracePeriodMillis);
			gracePeriodMillis = NO_GRACE_PERIOD;
		}
		
		// Check if enough time has elapsed
		if ((stopwatch.elapsed(checkInterval.getUnit()) >= checkInterval.getValue())) {
			recalculateBucketSize(recordCount);
		}
		
		// Count this check. We use this value to take the last 'factor' values into account when calculating the median bucket size.
		checkCount++;
	}

	private void recalculateBucketSize(int recordCount) {		
		// Calculate in which sized buckets the timeSeries needs to be processed.
		// We take 'factor' into account, additionally to count of calls.
		bucketSize = calculateBucketSize(recordCount);
		checkCount = 0;
		stopwatch.reset();
		// Guava's reset also stops the stopwatch. Without the restart, elapsed would stay 0 and
		// the size would never be recalculated again.
		stopwatch.start();		
	}
	
	private int calculateBucketSize(int recordCount) {
		// checkCount counts the calls since the last recalculation, excluding this one. The max(…,
		// 1) avoids division by zero. Example: 6000 records / factor 6 / 5 checks = 200.
		int currentSize = recordCount / factor / Math.max(checkCount, 1);
		// The median over the rolling window damps single spikes in the record count.
		int median = getMedian(currentSize);
		int newSize = clampBucketSize(median);
		
		if(logger.isLoggable(Level.INFO)) {
			logger.debugLogFormat(Level.INFO, 
					"Using bucket size '%s' (was '%s' before). " +
					"The calculated bucket size was '%s' with a median '%s' [factor: %s; checks per minute: %s].", 
					newSize, bucketSize, currentSize, median, factor, checkCount);
		}
		
		return newSize;
	}

	private int getMedian(int bucketSize) {
		bucketSizeStatistics.addValue(bucketSize);
		return (int) bucketSizeStatistics.getPercentile(50);
	}
	
	private int clampBucketSize(int bucketSize) {
		// For example, 200 stays 200, 50 becomes 128 and 1000 becomes 512.
		return Math.max(minBucketSize, Math.min(maxBucketSize, bucketSize));
	}
}
