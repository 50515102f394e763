package com.dynatrace.diagnostics.sdk.string;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RegExPerformanceMonitor class. This class provides monitoring of the regular expression performance.
 * It measures execution time of 'matches' and 'group' operations of regular expressions,
 * and aggregates the information in the performance statistics (number of execution, min, max and avg execution time).
 *
 * <p>
 * The class is enabled per default and can be configured with a system property:
 * <ul>
 * <li>{@code com.dynatrace.diagnostics.regexperformance.debug} - enable/disable
 * performance measurement</li>
 * <li>{@code com.dynatrace.diagnostics.regexperformance.debug.min_time} - minimum
 * execution time in milliseconds which the regular expressions must exceed to
 * be collected as statistics. If the execution time is too low, then it is ignored.</li>
 * </ul>
 * </p>
 *
 */
final class RegExPerformanceMonitor
implements RegExPerformanceMonitorInterface, PropertyChangeListener {

	/**
	 * Number of most expensive regular expressions displayed. This constant defines size of the performance statistics.
	 */
	public static final int MAX_STATISTICS_LENGTH = 10;

	/**
	 * Name of the <b>java</b> system property used to enable debugging.
	 * <p>
	 * This is also used by {@link RegExExecutionTimeStatistics} to control logging.
	 *
	 * @see DebugFlagUtils#getBooleanFlag(String, boolean)
	 */
	public static final String STATISTICS_DEBUG_FLAG = "com.dynatrace.diagnostics.regexperformance.debug";

	/**
	 * Name of the <b>java</b> system property used to define a minimum measured execution time in milliseconds. If >
	 * 0 ms, this defines a minimum time that has to be exceeded by an event in order to be collected as performance data.
	 *
	 * @see DebugFlagUtils#getIntegerProperty(String, int)
	 */
	public static final String STATISTICS_MIN_TIME = "com.dynatrace.diagnostics.regexperformance.debug.min_time";

	/** Default enabled even when not logging events. */
	static final boolean DEFAULT_ENABLED = true;
	
	/** Default minimum measured execution time.*/
	static final int DEFAULT_MIN_TIME = 0;

	/** The interface to the debug flag for enabling and disabling this class. */
	static final DebugFlag statisticsFlag = DebugFlagUtils.getBooleanFlag(STATISTICS_DEBUG_FLAG, DEFAULT_ENABLED);

	/** The interface to the debug property for changing the minimum measured execution time.*/
	static final IntegerDebugProperty minTimeProperty = DebugFlagUtils.getIntegerProperty(STATISTICS_MIN_TIME, DEFAULT_MIN_TIME);

	/**
	 * Start time of the data collection of this monitor. Set to the current time when {@link #resetStatistics()}
	 * is called.
	 */
	private long capturingStartTime = System.currentTimeMillis();

	/**
	 * This map stores most expensive regular expression in the performance beans.
	 */
	private final Map<RegExPerformanceBean, RegExPerformanceBean> beans = new ConcurrentHashMap<RegExPerformanceBean, RegExPerformanceBean>(11);

	/** Contains current size of the performance statistics. */
	private volatile int statisticsSize = 0;

	/** Points to the recorded regular expression with the lowest maximum execution time. */
	private RegExPerformanceBean slowestBean;

	/**
	 * Set when a reset was requested; the reset is done on the next recording.
	 */
	private volatile boolean clearPending = false;

	/** Whether timings are recorded by this instance. */
	private boolean enabled;

	/**
	 * Minimum time in milliseconds the execution time of the regular expression has to exceed in order to be collected as performance data.
	 */
	private int minTimeThreshold = minTimeProperty.getValue();

	/** Used to calculate duration that elapsed between before and after event. Not {@code null} while a RegEx execution is in progress. */
	private PendingBean pendingBean = null;

	/**
	 * Name of the thread which created this instance.
	 */
	private final String creatingThreadName = Thread.currentThread().getName();

	/**
	 * Default constructor. Enabled flag is read from {@link #statisticsFlag} value.
	 *
	 * @see #statisticsFlag
	 *
	 */
	public RegExPerformanceMonitor() {
		// The flag is read once here. Later changes arrive through propertyChange.
		this(statisticsFlag.getValue());
	}

	/**
	 * Create explicitly enabled/disabled instance. This does not bind this instance to the {@link #statisticsFlag} but
	 * adds itself as a change listener, so it will respect changes made to that flag.
	 *
	 * @param enabled
	 *            The <b>current</b> preset value for {@link #enabled}.
	 */
	public RegExPerformanceMonitor(boolean enabled) {
		// only use given value, the "master" is stored in static field
		this.enabled = enabled;
		// The static flag and the minimum time property notify this instance on every change,
		// so enabled and minTimeThreshold are refreshed when either of them changes.
		statisticsFlag.addChangeListener(this);
		minTimeProperty.addChangeListener(this);
	}

	/**
	 * Called just before a 'matches' operation begins.
	 *
	 * @param namedOperationName
	 *            Recorded as the pattern.
	 * @param regExp
	 *            Recorded as the value.
	 */
	@Override
	public void beforeMatches(String namedOperationName, String regExp) {
		// While disabled, no pending bean is started, and a pending clear request also waits until
		// recording resumes.
		if (enabled) {
			this.beginPendingBean(namedOperationName, regExp, RegExType.MATCHES);
		}
	}

	/**
	 * Called just before a 'group' operation begins.
	 *
	 * @param namedOperationName
	 *            Recorded as the pattern.
	 * @param regExp
	 *            Recorded as the value.
	 */
	@Override
	public void beforeGroup(String namedOperationName, String regExp) {
		if (enabled) {
			this.beginPendingBean(namedOperationName, regExp, RegExType.GROUP);
		}
	}

	/**
	 * Only one pending bean exists per monitor, so a second before call ahead of its end call
	 * overwrites the first start time. pendingBean is a plain field, which ties each begin/end
	 * pair to a single thread.
	 */
	final void beginPendingBean(String namedOperationName, String regExp, RegExType regExType) {

		// if required, reset previously collected statistics
		if (clearPending) {
			// A requested clear is applied before the null check, so even a call with a null name
			// performs it.
			resetStatistics();
		}

		if (namedOperationName == null) {
			return;
		}

		// The creating thread's name is stored, not the name of the thread running this call.
		this.pendingBean = new PendingBean(System.currentTimeMillis(), namedOperationName, regExType, regExp, this.creatingThreadName);
	}

	/**
	 * Called just after a 'matches' operation ended.
	 *
	 * @param namedOperationName
	 *            Recorded as the pattern.
	 * @param regExp
	 *            Recorded as the value.
	 * @param b
	 *            Result of operation
	 * @see #endPendingBean(String, String, RegExType)
	 */
	@Override
	public void afterMatches(String namedOperationName, String regExp, boolean b) {
		if (enabled) {
			this.endPendingBean(namedOperationName, regExp, RegExType.MATCHES);
		}
	}

	/**
	 * Called just after a 'group' operation ended.
	 *
	 * @param namedOperationName
	 *            Recorded as the pattern.
	 * @param regExpParam
	 *            Recorded as the value.
	 * @param regExpString
	 *            Result of operation
	 * @see #endPendingBean(String, String, RegExType)
	 */
	@Override
	public void afterGroup(String namedOperationName, String regExpParam, String regExpString) {
		if (enabled) {
			this.endPendingBean(namedOperationName, regExpParam, RegExType.GROUP);
		}
	}

	/**
	 * Called when a 'matches' operation threw an exception. Treats the exception
	 * as if end of matching occurred.
	 *
	 * @param namedOperationName
	 *            Recorded as the pattern.
	 * @param regExp
	 *            Recorded as the value.
	 * @param e
	 *            Regular expression execution exception.
	 * @see #endPendingBean(String, String, RegExType)
	 */
	@Override
	public void afterMatchesException(String namedOperationName, String regExp, Exception e) {
		if (enabled) {
			this.endPendingBean(namedOperationName, regExp, RegExType.MATCHES);
		}
	}

	/**
	 * Called when a 'group' operation threw an exception. Treats the exception
	 * as if end of matching occurred.
	 *
	 * @param namedOperationName
	 *            Recorded as the pattern.
	 * @param regExpParam
	 *            Recorded as the value.
	 * @param e
	 *            Regular expression execution exception.
	 * @see #endPendingBean(String, String, RegExType)
	 */
	@Override
	public void afterGroupException(String namedOperationName, String regExpParam, Exception e) {
		if (enabled) {
			this.endPendingBean(namedOperationName, regExpParam, RegExType.GROUP);
		}
	}

	/**
	 * Ends previous pending Beans by computing elapsed time and then storing it in {@link #recordElapsed(String, String, long, String, RegExType)}
	 * for later summarization.
	 *
	 * @param namedOperationName
	 * @param regExp
	 * @param regExType
	 */
	private final void endPendingBean(String namedOperationName, String regExp, RegExType regExType) {

		// There is no end without a matching start. A startTime of -1 also marks a bean with no
		// valid start.
		if (namedOperationName == null || this.pendingBean == null || this.pendingBean.startTime == -1) {
			//case when log event ended without start event
			return;
		}

		// Wall clock time in milliseconds. With the default threshold of 0, executions measured at
		// 0 ms are dropped, because elapsed must be strictly greater.
		long elapsed = System.currentTimeMillis() - this.pendingBean.startTime;

		// only collect when elapsed time above given minimum
		if (elapsed > this.minTimeThreshold) {
			// The type and thread come from the pending bean, while the name and value come from
			// this end call. A single sample sets max, average and min to elapsed, with a count of
			// 1.
			this.recordElapsed(namedOperationName, regExp, elapsed, this.pendingBean.threadName, this.pendingBean.regExType);
		}

		// either it was collected or dropped out because elapsed time below threshold, restart for next beforeEvent
		this.pendingBean = null;
	}

	/**
	 * Records a single measured execution time.
	 *
	 * @param namedOperationName
	 * @param regExp
	 * @param elapsed
	 * @param threadName
	 * @param regExType
	 */
	final void recordElapsed(String namedOperationName, String regExp, long elapsed, String threadName, RegExType regExType) {
		// value for all fields is currently elapsed
		recordStatistic(namedOperationName, regExp, elapsed, elapsed, elapsed, 1, threadName, regExType);
	}

	/** Reused bean for lookup */
	private final RegExPerformanceBean lookupBean = new RegExPerformanceBean();

	/**
	 * Merges statistical data of a pattern into this monitor, keeping only the {@link #MAX_STATISTICS_LENGTH}
	 * patterns with the highest maximum execution time.
	 *
	 * @param namedOperationName
	 * @param regExValue
	 * @param maxExecutionTime
	 * @param avgExecutionTime
	 * @param minExecutionTime
	 * @param executionCount
	 * @param maxExecutionTimeThreadName
	 * @param maxExecutionTimeRegExType The type of the most expensive so far
	 */
	final void recordStatistic(String namedOperationName, String regExValue, long maxExecutionTime, long avgExecutionTime, long minExecutionTime,
			long executionCount, String maxExecutionTimeThreadName, RegExType maxExecutionTimeRegExType) {

		// if required, reset previously collected statistics
		if (clearPending) {
			// A pending clear is applied first, so the new sample starts the fresh statistics
			// instead of being wiped out.
			resetStatistics();
		}

		// beans are looked up by pattern and type
		lookupBean.pattern = namedOperationName;
		// lookupBean is shared instance state and is never put into the map, so recordStatistic
		// must not run concurrently on one monitor. Entries are keyed by pattern and type only.
		lookupBean.maxExecutionTimeRegExType = maxExecutionTimeRegExType;

		// find matching bean
		RegExPerformanceBean found = beans.get(lookupBean);

		// found not, so perhaps add new one
		if (found == null) {
			// slowestBean stays null until ten entries exist, so every new pattern is admitted
			// until then. After that, a new pattern is admitted only if its maximum is strictly
			// above the current lowest maximum, so ties are rejected.
			if (this.slowestBean == null || maxExecutionTime > this.slowestBean.maxExecutionTime) {
				final RegExPerformanceBean bean = new RegExPerformanceBean();
				bean.pattern = namedOperationName;
				bean.executionCount = executionCount;
				bean.maxExecutionTime = maxExecutionTime;
				bean.minExecutionTime = minExecutionTime;
				bean.avgExecutionTime = avgExecutionTime;
				bean.maxExecutionTimeValue = regExValue;
				bean.maxExecutionTimeThreadName = maxExecutionTimeThreadName;
				bean.maxExecutionTimeRegExType = maxExecutionTimeRegExType;

				// The new entry is inserted before any eviction, so the map briefly holds eleven
				// entries.
				beans.put(bean, bean);

				// statisticsSize never exceeds MAX_STATISTICS_LENGTH. On the 10th insert,
				// slowestBean is still null and nothing is removed. From the 11th insert on, the
				// previous lowest entry is evicted and the map is back to ten entries.
				if (statisticsSize < MAX_STATISTICS_LENGTH) {
					statisticsSize++;
				}
				// when full, evict the bean with the lowest maximum execution time
				if (statisticsSize >= MAX_STATISTICS_LENGTH) {
					if(this.slowestBean != null) {
						this.beans.remove(this.slowestBean);
					}

					findSlowest();
				}
			}
		}
		//Bean found, update information
		else {
			final long oldCount = found.executionCount;
			final long allCount = found.executionCount + executionCount;

			found.executionCount = allCount;

			// Only a strictly higher maximum replaces the value, thread and type. The type is part
			// of the key, so it stays the same.
			if (found.maxExecutionTime < maxExecutionTime) {
				found.maxExecutionTime = maxExecutionTime;
				found.maxExecutionTimeValue = regExValue;
				found.maxExecutionTimeThreadName = maxExecutionTimeThreadName;
				found.maxExecutionTimeRegExType = maxExecutionTimeRegExType;

				// The updated entry may have been the lowest one, so the lowest is searched for
				// again once the map is full.
				if (statisticsSize >= MAX_STATISTICS_LENGTH) {
					findSlowest();
				}
			}

			// The average that follows uses integer division weighted by count. An average of 10
			// over 2 runs merged with 40 over 1 run gives (20 + 40) / 3 = 20, and 3 and 4 with one
			// run each give 3.
			if (found.minExecutionTime > minExecutionTime) {
				found.minExecutionTime = minExecutionTime;
			}
			// weighted average of both counts
			found.avgExecutionTime = ((found.avgExecutionTime * oldCount) + (avgExecutionTime * executionCount)) / allCount;
		}
	}

	/**
	 * Internal implementation of finding the recorded pattern with the lowest maximum execution time when the
	 * maximum number of {@link #MAX_STATISTICS_LENGTH} beans has been reached by
	 * {@link #recordStatistic(String, String, long, long, long, long, String, RegExType)}.
	 * <p/>
	 * Initializes the {@link #slowestBean} field with the instance that has the lowest maximum execution time so far.
	 *
	 * @see #slowestBean
	 */
	private void findSlowest() {
		// This is a linear scan over at most eleven entries. An empty map leaves slowestBean null.
		this.slowestBean = null;

		for(final RegExPerformanceBean bean : this.beans.values()) {
			//Initialize first comparison starting bean
			if(this.slowestBean == null) {
				this.slowestBean = bean;
				continue;
			}
			//Select slowest
			if(bean.maxExecutionTime < this.slowestBean.maxExecutionTime) {
				this.slowestBean = bean;
			}
		}
	}

	/**
	 * Reset all collected data.
	 */
	private void resetStatistics() {
		// as the map is emptied, slowest needs to be empty too
		this.slowestBean = null;
		this.statisticsSize = 0;
		this.beans.clear();
		// The capture start moves to the moment of the reset, so reported times cover only the
		// data kept since then.
		this.capturingStartTime = System.currentTimeMillis();
		this.clearPending = false;
	}

	/**
	 * Requests clearing the internal statistics.
	 * <p/>
	 * Passive and not immediate: the actual reset happens on the next recording, e.g. in
	 * {@link RegExPerformanceMonitor#beforeMatches(String, String)} or
	 * {@link RegExPerformanceMonitor#beforeGroup(String, String)}.
	 */
	@Override
	public void clearStatistics() {
		// A caller on another thread only writes this volatile flag. The map, slowestBean and
		// lookupBean are changed only inside the recording methods.
		this.clearPending = true;
	}

	/**
	 * This method return most expensive regular expressions (collected performance statistics).
	 * A regular expression 'costs' is defined by a single execution time.
	 *
	 * @return
	 *            List of the most expensive regular expressions
	 *            (ordered descending by the costs value)
	 */
	@Override
	public List<RegExPerformanceBean> getStatistics() {
		// make a copy of beans
		final List<RegExPerformanceBean> list = new ArrayList<RegExPerformanceBean>(this.beans.values());
		// and sort according to max execution time
		Collections.sort(list, new RegExPerformanceBeanComparator());

		// The returned list is a new ArrayList, so callers may clear it without changing the map.
		// Its elements are still the live bean objects.
		return list;
	}

	/**
	 * Returns number of measured regular expressions beans.
	 *
	 * @return Number of measured regular expressions.
	 */
	@Override
	public int getStatisticsSize() {
		// This counts up to MAX_STATISTICS_LENGTH and drops to 0 on reset. It is volatile so that
		// readers on other threads see updates.
		return this.statisticsSize;
	}

	@Override
	public long getCapturingStartTime() {
		return capturingStartTime;
	}

	@Override
	public PendingBean getPendingBean() {
		return pendingBean;
	}

	/**
	 * Re-reads the enabled flag and the minimum execution time.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Both values are read again on every notification, whichever property changed.
		this.enabled = statisticsFlag.getValue();
		this.minTimeThreshold = minTimeProperty.getValue();
	}

	/**
	 * Static inner class for holding the semantics of a RegEx calculation that are
	 * aggregated for the statistical information provided by {@link RegExPerformanceMonitor}.
	 */
	public static class RegExPerformanceBean {

		/**
		 * equals and hashCode use only pattern and maxExecutionTimeRegExType, so changing either
		 * field while the bean is in the map breaks lookups.
		 */
		public String pattern;
		public long executionCount;
		public long maxExecutionTime;
		public long minExecutionTime;
		public long avgExecutionTime;
		public String maxExecutionTimeValue;
		public String maxExecutionTimeThreadName;
		public RegExType maxExecutionTimeRegExType;

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((maxExecutionTimeRegExType == null) ? 0 : maxExecutionTimeRegExType.hashCode());
			result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// The exact class must match, so a subclass instance never equals a plain bean.
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			RegExPerformanceBean other = (RegExPerformanceBean) obj;
			// Enum constants are singletons, so identity comparison is enough. Two null types also
			// count as equal.
			if (this.maxExecutionTimeRegExType != other.maxExecutionTimeRegExType) {
				return false;
			}
			if (this.pattern == null) {
				if (other.pattern != null) {
					return false;
				}
			} else if (!this.pattern.equals(other.pattern)) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Data of a RegEx calculation that has begun but not yet ended. {@link #startTime} holds the start time in
	 * milliseconds.
	 */
	public static class PendingBean {

		public long startTime;
		public String pattern;
		public RegExType regExType;
		public String value;
		public String threadName;

		public PendingBean() {
			super();
		}

		public PendingBean(long timestamp, String pattern, RegExType regExType, String value,  String threadName) {
			this.startTime = timestamp;
			this.pattern = pattern;
			this.regExType = regExType;
			this.value = value;
			this.threadName = threadName;
		}

		/**
		 * A field-by-field copy that shares the same String references.
		 */
		public PendingBean(PendingBean cloneBean) {
			this.startTime = cloneBean.startTime;
			this.pattern = cloneBean.pattern;
			this.regExType = cloneBean.regExType;
			this.value = cloneBean.value;
			this.threadName = cloneBean.threadName;
		}

	}

	/**
	 * An instance of this class determines how the pattern matching method
	 * has been called.
	 *
	 */
	public enum RegExType {

		/**
		 * The type is part of the map key, so the same pattern used by both operations produces
		 * two separate entries.
		 */
		MATCHES,
		GROUP
	}

	/**
	 * RegExPerformanceBean comparator class, which sorts descending by maximum execution time.
	 *
	 */
	public static class RegExPerformanceBeanComparator implements Comparator<RegExPerformanceBean> {

		@Override
		public int compare(RegExPerformanceBean bean1, RegExPerformanceBean bean2) {
			// Sorts in descending order: with maxima of 50 for bean1 and 20 for bean2 the result
			// is 20 - 50 = -30, so bean1 comes first.
			return (int) (bean2.maxExecutionTime - bean1.maxExecutionTime);
		}

	}

}
