/*
 * Collects counts and send times of incident mails, and periodically writes a text report to the
 * log through a scheduled executor while the statistics debug flag is on. Mail senders report each
 * attempt through notifyMailSent. The scheduler calls run, which stamps the period end, has a
 * fresh builder format the collected data, logs the result and resets the counters for the next
 * period. The flag and the interval property both register this object as a change listener. All
 * reads and writes of the counters happen under the instance monitor, so recording and reporting
 * never interleave.
 */
package com.dynatrace.diagnostics.core.incidents.mail.stats;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.concurrent.PeriodicScheduledExecutor;
import com.dynatrace.diagnostics.sdk.concurrent.PeriodicScheduledExecutorInterface;
import com.dynatrace.diagnostics.server.shared.email.EmailSender;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public final class IncidentMailStatistics extends PeriodicScheduledExecutor.DebugFlagExecutorClient {

	public static final String STATISTICS_DEBUG_FLAG = "com.dynatrace.diagnostics.incidents.email.stats";
	public static final String STATISTICS_INTERVAL_DEBUG_FLAG = "com.dynatrace.diagnostics.incidents.email.stats.interval";

	static final boolean debugOutput = false;

	/**
	 * Enables recording and periodic logging of the mail statistics.
	 */
	static final DebugFlag statisticsFlag = DebugFlagUtils.getBooleanFlag(STATISTICS_DEBUG_FLAG, false);

	/**
	 * Default report interval in minutes, given to the interval property as its default value.
	 */
	static final int defaultIntervalMinutes = 60;
	static final IntegerDebugProperty statisticsIntervalProperty = DebugFlagUtils.getIntegerProperty(STATISTICS_INTERVAL_DEBUG_FLAG, defaultIntervalMinutes);

	/**
	 * Joins profile and rule name into one key; profile "P" and rule "R" give "P / R".
	 */
	static final String separator = " / ";

	private static final int maxEntries = 1000;
	private static final Logger logger = Logger.getLogger(IncidentMailStatistics.class.getName());
	/**
	 * Marks an unset timestamp. periodStart holds it until the first mail arrives, and periodEnd
	 * holds it at all times except during run.
	 */
	private static final long noTimestamp = -1;

	/**
	 * Length of the longest key seen this period; it is passed to the builder to size the rule
	 * column.
	 */
	private int maxKeyLength = 0;
	private Map<String, Integer> ruleCounts = new HashMap<String, Integer>();
	private Map<String, Integer> errorCounts = new HashMap<String, Integer>();
	private long sentCount;
	private long failedCount;
	private long periodStart = noTimestamp;
	private long periodEnd = noTimestamp;
	/**
	 * Receives each mail duration in milliseconds and later supplies the maximum, average and
	 * minimum for the report.
	 */
	private final StatCounter sendTimes = new StatCounter();

	/**
	 * Both collaborators are fixed at construction; the short constructor supplies the default
	 * text builder and the system clock.
	 */
	private final BuilderFactory builderFactory;
	private final TimeProvider timeProvider;

	public IncidentMailStatistics(PeriodicScheduledExecutorInterface executor) {
		this(executor, DefaultMailStatisticsBuilder.FACTORY, new TimeProvider() {
			public long currentTimeInMillis() {
				return System.currentTimeMillis();
			}
		});
	}

	public IncidentMailStatistics(PeriodicScheduledExecutorInterface executor, BuilderFactory builderFactory, TimeProvider timeProvider) {
		super(executor);
		// Subscribes to changes of both the statistics flag and the interval property.
		statisticsFlag.addChangeListener(this);
		statisticsIntervalProperty.addChangeListener(this);

		this.builderFactory = builderFactory;
		this.timeProvider = timeProvider;
	}

	/**
	 * A report schedule is wanted only while the statistics flag is on.
	 */
	public boolean shouldSchedule() {
		return statisticsFlag.getValue();
	}

	/**
	 * The interval property is read on every call and interpreted in minutes, as getTimeUnit
	 * states; the default of 60 means hourly reports.
	 */
	public long getDelay() {
		return statisticsIntervalProperty.getValue();
	}

	public TimeUnit getTimeUnit() {
		return TimeUnit.MINUTES;
	}

	@Override
	public void run() {
		// Stamping the end, reporting and resetting happen under one lock, so a concurrently
		// reported mail falls wholly in this period or wholly in the next.
		synchronized (this) {
			this.periodEnd = timeProvider.currentTimeInMillis();

			MailStatisticsBuilder builder = builderFactory.createBuilder();
			logStatistics(builder);

			// The reset also opens the next period at the current time, so later periods do not
			// wait for a first mail to start.
			resetStatistics();
		}
	}

	private void resetStatistics() {
		// Java monitors are reentrant, so the call from run, which already holds this lock, does
		// not block.
		synchronized (this) {
			errorCounts.clear();
			ruleCounts.clear();
			this.maxKeyLength = 0;
			this.sentCount = 0;
			this.failedCount = 0;
			sendTimes.reset();
			this.periodStart = timeProvider.currentTimeInMillis();
			this.periodEnd = noTimestamp;
		}
	}

	/**
	 * If the statistics have been requested to be recorded.
	 * 
	 * @return whether the statistics are recorded
	 */
	public static boolean isRecordStatistics() {
		return statisticsFlag.getValue();
	}

	/**
	 * Called only from run with the lock held, so the counts cannot change while the report is
	 * built.
	 */
	private void logStatistics(MailStatisticsBuilder builder) {
		// getDelay supplies the current interval as the time until the next report.
		builder.logHeader(periodStart, periodEnd, getDelay());

		// The retry count is read from the email sender setting when the report is built; it is
		// not recorded per mail.
		final int retries = EmailSender.retries.getValue();

		builder.logTotalCounts(sentCount, failedCount, retries);

		builder.logTimesPerMail(sendTimes.getMax(), sendTimes.getAvg(), sendTimes.getMin());

		builder.logStatisticsPerIncidentRules(sortByCount(ruleCounts), maxKeyLength);

		// The error section is left out when no mail failed during the period.
		if (!errorCounts.isEmpty()) {
			builder.logErrorStatistics(sortByCount(errorCounts));
		}

		String statistics = builder.createSummary();
		// An empty summary is not logged; the default builder always yields text here because it
		// always writes a header.
		if (!statistics.isEmpty()) {
			logger.info(statistics);
		}
	}

	public void notifyMailSent(final String incidentRuleName, final String profileName, final String exceptionMessage, long durationMilli) {
		synchronized (this) {
			// The first mail after construction opens the period; after a report, resetStatistics
			// has already set periodStart.
			if (periodStart == noTimestamp) {
				periodStart = timeProvider.currentTimeInMillis();
			}

			// Success means an empty, non-null exception message. A null message counts as a
			// failure and is recorded under a null key.
			boolean success = exceptionMessage != null && exceptionMessage.isEmpty();
			// The capacity equals the key length exactly. Both names must be non-null, or length()
			// throws here.
			StringBuilder sb = new StringBuilder(incidentRuleName.length() + separator.length() + profileName.length());
			sb.append(profileName).append(separator).append(incidentRuleName);

			String key = sb.toString();
			// Every attempt, successful or failed, counts toward its rule key and its send time.
			incrementCount(ruleCounts, key);
			sendTimes.add(durationMilli);

			int length = key.length();
			if (length > maxKeyLength) {
				this.maxKeyLength = length;
			}

			if (success) {
				sentCount++;
			} else {
				incrementCount(errorCounts, exceptionMessage);
				failedCount++;
			}

		}
	}

	/**
	 * Adds one to the count for the key, and a new key starts at 1.
	 */
	private void incrementCount(Map<String, Integer> map, String key) {
		Integer count = map.get(key);
		if (count == null) {
			// A new key is refused only once the map already holds more than maxEntries entries,
			// so up to 1001 distinct keys are kept. Existing keys keep counting, and failedCount
			// still rises when an error key is dropped.
			if (map.size() > maxEntries) {
				return;
			}

			count = 0;
		}
		map.put(key, count + 1);
	}

	/**
	 * Orders entries by count, highest first, then by key, with a null key placed before any
	 * non-null key.
	 */
	private static SortedSet<Map.Entry<String, Integer>> sortByCount(Map<String, Integer> map) {
		SortedSet<Map.Entry<String, Integer>> sortedEntries = new TreeSet<Map.Entry<String, Integer>>(new Comparator<Map.Entry<String, Integer>>() {
			public int compare(Map.Entry<String, Integer> one, Map.Entry<String, Integer> other) {
				// Comparing other against one reverses the natural order; counts 5 and 2 put the
				// entry with 5 first.
				int result = other.getValue().compareTo(one.getValue());
				if (result != 0) {
					return result;
				}
				// equal counts must not collapse distinct keys in the set
				String oneKey = one.getKey();
				String otherKey = other.getKey();
				// Null keys come from failures reported with a null exception message; at an equal
				// count they sort before non-null keys.
				if (oneKey == null) {
					return otherKey == null ? 0 : -1;
				}
				if (otherKey == null) {
					return 1;
				}
				return oneKey.compareTo(otherKey);
			}
		});
		for (Entry<String, Integer> entry : map.entrySet()) {
			sortedEntries.add(entry);
		}
		return sortedEntries;
	}

	/**
	 * The sections a report builder must write, plus the final summary; run creates one builder
	 * per report through the factory.
	 */
	interface MailStatisticsBuilder {
		
		void logHeader(long periodStart, long periodEnd, long delayInMinutes);
		void logTotalCounts(long sentCount, long failedCount, int retries);
		void logTimesPerMail(double max, double avg, double min);
		void logStatisticsPerIncidentRules(SortedSet<Entry<String, Integer>> sortedEntries, int maxKeyLength);
		void logErrorStatistics(SortedSet<Entry<String, Integer>> sortedEntries);
		String createSummary();
		
	}
	
	public interface BuilderFactory {
		
		MailStatisticsBuilder createBuilder();
		
	}
	
	/**
	 * Clock for period timestamps; the default returns System.currentTimeMillis, in epoch
	 * milliseconds.
	 */
	public interface TimeProvider {
		
		long currentTimeInMillis();
		
	}

}
