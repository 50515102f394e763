package com.dynatrace.diagnostics.sdk.string;

import com.dynatrace.diagnostics.sdk.concurrent.PeriodicScheduledExecutorInterface;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Regular Expression Detector to find RegularExpressions that are executed unusually long.
 * 
 */
class StallingRegExDetector extends AbstractRegExPerformanceDataCollectorResolver {

	private static final Logger logger = Logger.getLogger(StallingRegExDetector.class.getName());

	private static final long defaultStallThresholdMillis = 15 * 1000;

	/**
	 * Half the default threshold, so a stall is reported at most 7.5 s after it crosses the
	 * threshold.
	 */
	private static final long evaluationDelayMillis = 7500; // check every half threshold size

	/**
	 * Shares the enable switch with the execution time statistics, so both run or stop together.
	 */
	private static final DebugFlagUtils.DebugFlag enabledFlag = RegExExecutionTimeStatistics.statisticsEnabled;

	private final long thresholdMillis;

	/**
	 * Stores pattern of last warning (that should be printed only once).
	 */
	private String lastWarnedPattern;
	
	/**
	 * Counts the number of stalling REs detected.
	 */
	private int stallCount = 0;


	/**
	 * Constructs regular detector with default threshold.
	 */
	public StallingRegExDetector(PeriodicScheduledExecutorInterface executorService) {
		this(executorService, defaultStallThresholdMillis);
	}

	/**
	 * Constructs regular detector detecting stalling REs with an execution time larger than the given time span.
	 * @param thresholdMillis time span in milliseconds, RE that is executed for a longer time span is considered stalling.
	 */
	StallingRegExDetector(PeriodicScheduledExecutorInterface executorService, long thresholdMillis) {
		super(executorService);
		this.thresholdMillis = thresholdMillis;
		enabledFlag.addChangeListener(this);
	}
	
	@Override
	public boolean shouldSchedule() {
		return enabledFlag.getValue();
	}
	
	@Override
	public long getDelay() {
		return evaluationDelayMillis;
	}
	
	@Override
	public TimeUnit getTimeUnit() {
		return TimeUnit.MILLISECONDS;
	}
	
	@Override
	public void beforeEvaluation() {
	}
	
	@Override
	public void afterEvaluation() {
	}

	@Override
	public void evaluate(RegExPerformanceMonitorInterface performanceMonitor) {
		// Only the one currently running execution of this monitor is inspected on each pass.
		RegExPerformanceMonitor.PendingBean pendingBean = performanceMonitor.getPendingBean();
		long now = System.currentTimeMillis();
		Set<String> patterns = new HashSet<String>();
		
		if(pendingBean != null) {
			String pattern = pendingBean.pattern;
			patterns.add(pattern);
			// The same pattern is not reported again while it is the last one warned about. A
			// different pending pattern clears that memory, so the earlier pattern can warn again
			// later.
			if(lastWarnedPattern == null || !lastWarnedPattern.equals(pattern)) {
				lastWarnedPattern = null;
				// For example, a start 16000 ms ago exceeds 15000 and is logged as "16 seconds".
				long executionTime = now - pendingBean.startTime;
				if(executionTime > thresholdMillis) {
					stallCount++;
					long executionTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(executionTime);
					logger.warning("Regular Expression was started " + executionTimeSeconds + " seconds ago and is still running." +
							" Pattern: " + pattern + "  Value: " + pendingBean.value +
							"  Type: " + pendingBean.regExType.toString().toLowerCase() + "  Thread: " + pendingBean.threadName);
					lastWarnedPattern = pattern;
				}
			}
		}
	}
	
	int getStallCount() {
		return stallCount;
	}
}
