package com.dynatrace.diagnostics.sdk.string;

import com.dynatrace.diagnostics.sdk.concurrent.PeriodicScheduledExecutorInterface;
import com.dynatrace.diagnostics.sdk.string.RegExPerformanceMonitor.RegExPerformanceBean;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Collects performance data from {@link RegExPerformanceMonitor} instances and logs a summary at INFO level.
 * <p>
 * The logging can be configured via two runtime Java properties:
 * <ul>
 * <li>{@code com.dynatrace.diagnostics.regexperformance.debug} - enable/disable statistics reporting (default is
 * true)</li>
 * <li>{@code com.dynatrace.diagnostics.regexperformance.debug.interval} - integer number of minutes between logging
 * collected statistic data</li>
 * </ul>
 *
 * @see RegExPerformanceMonitor
 */
class RegExExecutionTimeStatistics extends AbstractRegExPerformanceDataCollectorResolver {

	/**
	 * Every summary is written at INFO, so it only appears where INFO is enabled for this class
	 * name.
	 */
	private static final Logger logger = Logger.getLogger(RegExExecutionTimeStatistics.class.getName());

	/**
	 * Name of the <b>java</b> system property used to control the reporting interval.
	 *
	 * @see DebugFlagUtils#getIntegerProperty(String, int)
	 */
	public static final String STATISTICS_INTERVAL_DEBUG_FLAG = "com.dynatrace.diagnostics.regexperformance.debug.interval";

	/** Default interval time if not changed by the system property. */
	static final int DEFAULT_INTERVAL_MINUTES = 1440;

	/** The interface to the debug flag for enabling and disabling this statistics task. */
	static final DebugFlag statisticsEnabled = RegExPerformanceMonitor.statisticsFlag;

	/**
	 * The interface to the debug property for changing the logging interval.
	 *
	 * @see #STATISTICS_INTERVAL_DEBUG_FLAG
	 */
	static final IntegerDebugProperty intervalProperty = DebugFlagUtils.getIntegerProperty(STATISTICS_INTERVAL_DEBUG_FLAG,
	DEFAULT_INTERVAL_MINUTES);

	/**
	 * Used to keep track of result fetching date and to report it properly if log message is triggered.
	 */
	private long capturingStartTime = Long.MAX_VALUE;

	/**
	 * Collects the statistical data of all sources.
	 */
	private final RegExPerformanceMonitor monitor;

	/**
	 * Used to create an instance of {@link RegExStatisticsBuilderInterface} to create the string used to create the log
	 * message.
	 */
	private final BuilderFactory builderFactory;
	
	/**
	 * Create new instance that queries the {@link #intervalProperty}.
	 *
	 * @see #STATISTICS_INTERVAL_DEBUG_FLAG
	 */
	public RegExExecutionTimeStatistics(PeriodicScheduledExecutorInterface scheduledExecutor) {
		// The default factory makes a fresh RegExStatisticsBuilder for every summary, so no
		// builder state carries over from one round to the next.
		this(scheduledExecutor, new BuilderFactory() {
			@Override
			public RegExStatisticsBuilderInterface createBuilder() {
				return new RegExStatisticsBuilder();
			}
		});
	}

	/**
	 * Create new instance with the given factory for the summary builders.
	 *
	 * @param builderFactory
	 *            Creates the builder used for the log message.
	 */
	public RegExExecutionTimeStatistics(PeriodicScheduledExecutorInterface scheduledExecutor, BuilderFactory builderFactory) {
		super(scheduledExecutor);
		// used to collect data only
		this.monitor = new RegExPerformanceMonitor(true);
		this.builderFactory = builderFactory;
		
		// add as change listener to both debug flags
		statisticsEnabled.addChangeListener(this);
		// This instance is registered on both static properties, so it is notified whenever either
		// one changes at runtime.
		intervalProperty.addChangeListener(this);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.string.AbstractRegExPerformanceDataCollectorResolver#shouldSchedule()
	 */
	@Override
	public boolean shouldSchedule() {
		// The same flag also sets whether RegExPerformanceMonitor instances record timings, so
		// turning it off at runtime stops both recording and reporting.
		return statisticsEnabled.getValue();
	}
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.string.AbstractRegExPerformanceDataCollectorResolver#getDelay()
	 */
	@Override
	public long getDelay() {
		// at least one minute
		return Math.max(intervalProperty.getValue(), 1);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.string.AbstractRegExPerformanceDataCollectorResolver#getTimeUnit()
	 */
	@Override
	public TimeUnit getTimeUnit() {
		// getDelay is counted in these units. The default of 1440 minutes is one day, and 0 or a
		// negative value becomes 1 minute.
		return TimeUnit.MINUTES;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.string.AbstractRegExPerformanceDataCollectorResolver#recordBean(com.dynatrace.diagnostics.sdk.string.RegExPerformanceMonitor.RegExPerformanceBean)
	 */
	@Override
	void recordBean(RegExPerformanceBean bean) {
		// nothing to do - not sending any beans to a delegate receiver
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.string.AbstractRegExPerformanceDataCollectorResolver#beforeEvaluation()
	 */
	@Override
	public void beforeEvaluation() {
		// nothing to do here - all done after collecting data
	}
	
	/**
	 * Fetch all data from the source and record it into local monitor instance.
	 */
	@Override
	public void evaluate(RegExPerformanceMonitorInterface source) {
		// take over date information
		capturingStartTime = Math.min(capturingStartTime, source.getCapturingStartTime());

		// get all collected data from given source
		final List<RegExPerformanceBean> beans = source.getStatistics();
		// For a RegExPerformanceMonitor source this only sets a flag. The source empties itself,
		// and restarts its capturing time, on its next recording.
		source.clearStatistics(); // schedule source to be cleared

		// now record into local monitor
		for (RegExPerformanceBean bean : beans) {
			// Aggregated values are merged here, not single samples. The local monitor weights
			// averages by count and keeps only its ten patterns with the highest maximum.
			monitor.recordStatistic(bean.pattern, bean.maxExecutionTimeValue, bean.maxExecutionTime, bean.avgExecutionTime,
					bean.minExecutionTime, bean.executionCount, bean.maxExecutionTimeThreadName, bean.maxExecutionTimeRegExType);
		}
	}

	/**
	 * Logs a summary of the collected statistics as INFO log event and resets them.
	 */
	@Override
	public void afterEvaluation() {

		// get summarized statistical data and clear the monitor
		final List<RegExPerformanceBean> beans = monitor.getStatistics();

		// create summarized log string
		RegExStatisticsBuilderInterface builder = builderFactory.createBuilder();
		builder.setPerformanceBeans(beans);
		// This is the earliest start among all evaluated sources, and it is still Long.MAX_VALUE
		// if evaluate never ran. It is reset after each round, so it covers only the current
		// interval.
		builder.setStatisticsCapturingStart(capturingStartTime);
		String data = builder.createSummary();

		// When the builder finds nothing to report, the fallback message names only the capture
		// start.
		if (!data.isEmpty()) {
			logger.info(data);
		} else {
			logger.info("No regular expression executed since " + RegExStatisticsBuilder.formatDate(new Date(capturingStartTime)));
		}

		// reset for next round
		beans.clear();
		// beans is a copy, so clearing it does not touch the monitor. The monitor only marks a
		// pending clear, which the first recordStatistic call of the next round carries out.
		monitor.clearStatistics();
		capturingStartTime = Long.MAX_VALUE;
	}

    /**
     * Supplies one builder per afterEvaluation call. The second constructor accepts a substitute
     * factory.
     */
    public interface BuilderFactory {
        public RegExStatisticsBuilderInterface createBuilder();
    }
}
