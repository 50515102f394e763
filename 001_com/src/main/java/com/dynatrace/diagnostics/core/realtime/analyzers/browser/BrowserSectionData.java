/*
 * Collects one browser section's measurements, each keyed by UniqueMeasureIdentifier, as summed
 * longs, summed doubles, interval sets and distinct-string counts, plus a set of ids for duration
 * measures. It also tracks the section's time span. Every add method refreshes lastModified, and
 * isTimedOut compares that against a timeout taken from a system property or a default. Duration
 * and end time come from explicit start/stop timers when they are set, otherwise from the earliest
 * entry and latest exit passed to addPurePath. SectionIdentifier keys a section by agent id,
 * section id and testcase id.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.browser;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.global.CollectorServerConstants;
import com.dynatrace.diagnostics.util.IntervalSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class BrowserSectionData {

	private static final Logger logger = Logger.getLogger(BrowserSectionData.class.getName());

	public static final int TEST_TYPE_BROWSER_TIMER = 1;
	public static final int TEST_TYPE_BROWSER_AUTO_TIMER = 2;

	/** how long does section store wait for timers */
	private static final long defaultSectionTimeout = CollectorServerConstants.BROWSER_AGENT_SHUTDOWN_TIMEOUT 
		+ RootExecPath.asyncWaitTime
		+ 20000;
	
	/** how long does section store wait for timers */
	private static final long sectionTimeout;
	
	static {
		long baseSectionTimeout = defaultSectionTimeout;
		// Zero or negative values keep the default; a value that is not an integer makes
		// Integer.valueOf throw during class initialization.
		int overrideSectionTimeout = Integer.valueOf(System.getProperty("com.dynatrace.diagnostics.browser.sectiontimeout", "0"));
		if (overrideSectionTimeout > 0) {
			baseSectionTimeout = overrideSectionTimeout;
			logger.info("Setting browser section timeout to " + overrideSectionTimeout + " ms");
		}
		sectionTimeout = baseSectionTimeout;
	}
	private static final String filterPrefix = "_id:";

	public final SectionIdentifier id;
	public final long agentStartTime;

	public final String agentGroupName;
	public final boolean isInteractiveLicensed;
	private final String browserName;
	private final String testRunId;

	/**
	 * Sentinel bounds meaning "no time known yet", chosen so the first Math.min/Math.max in
	 * addPurePath always takes the real value.
	 */
	public long firstEntryTime = Long.MAX_VALUE;
	public long lastExitTime = Long.MIN_VALUE;

	/**
	 * -1 means the timer was never set, so getDuration and getEndTime fall back to the pure path
	 * bounds.
	 */
	private long startTimer = -1;
	private long stopTimer = -1;
	public long lastModified;

	public final Map<UniqueMeasureIdentifier, LongMeasure> countingMeasures;
	public final Map<UniqueMeasureIdentifier, DoubleMeasure> timingMeasures;
	public final Map<UniqueMeasureIdentifier, IntervalMeasure> intervalMeasures;
	public final Set<UniqueMeasureIdentifier> durationMeasures;
	public final Map<UniqueMeasureIdentifier, UniqueCountMeasure<String>> domainMeasures;
	
	public interface PartialMeasurement {
		public double getValue();
	}
	
	public static class LongMeasure implements PartialMeasurement {
		private long total;
		public void add(long l) {
			total += l;
		}
		public String toString() {
			return Long.toString(total);
		}
		public double getValue() {
			return total;
		}
	}
	
	public static class DoubleMeasure implements PartialMeasurement {
		private double total;
		public void add(double d) {
			total += d;
		}
		public String toString() {
			return Double.toString(total);
		}
		public double getValue() {
			return total;
		}
	}
	
	public static class IntervalMeasure implements PartialMeasurement {
		private IntervalSet intervals = new IntervalSet();
		
		public void add(long start, long end) {
			intervals.add(start, end);
		}
		
		public double getValue() {
			// Value is whatever size IntervalSet reports for all ranges added so far.
			return intervals.getSize();
		}
	}
	
	public static class UniqueCountMeasure<T> implements PartialMeasurement {
		/**
		 * Only distinct values count, so adding a duplicate leaves getValue unchanged.
		 */
		private Set<T> uniqueValues = new HashSet<>();
		public void add(T domain) {
			uniqueValues.add(domain);
		}
		public double getValue() {
			return uniqueValues.size();
		}
	}

	public BrowserSectionData(SectionIdentifier sectionIdentifier, long agentStartTime, String agentGroupName,
			boolean isInteractiveLicensed, String browserName, String testRunId) {
		this.id = sectionIdentifier;
		this.agentStartTime = agentStartTime;
		this.agentGroupName = agentGroupName;
		this.isInteractiveLicensed = isInteractiveLicensed;
		this.browserName = browserName;
		this.testRunId = testRunId;
		
		countingMeasures = new HashMap<>();
		timingMeasures = new HashMap<>();
		intervalMeasures = new HashMap<>();
		durationMeasures = new HashSet<>();
		domainMeasures = new HashMap<>();
		
		lastModified = System.currentTimeMillis();
	}

	public void addCountingMeasure(UniqueMeasureIdentifier umi, long value) {
		// The measure is created on first use of umi and then accumulated; the other three add
		// methods follow the same pattern.
		LongMeasure measurement = countingMeasures.get(umi);
		if (measurement == null) {
			measurement = new LongMeasure();
			countingMeasures.put(umi,  measurement);
		}
		measurement.add(value);
		this.lastModified = System.currentTimeMillis();
	}

	public void addTimingMeasure(UniqueMeasureIdentifier umi, double value) {
		DoubleMeasure measurement = timingMeasures.get(umi);
		if (measurement == null) {
			measurement = new DoubleMeasure();
			timingMeasures.put(umi,  measurement);
		}
		measurement.add(value);
		this.lastModified = System.currentTimeMillis();
	}
	
	public void addIntervalMeasure(UniqueMeasureIdentifier umi, long start, long end) {
		IntervalMeasure measurement = intervalMeasures.get(umi);
		if (measurement == null) {
			measurement = new IntervalMeasure();
			intervalMeasures.put(umi, measurement);
		}
		measurement.add(start, end);
		this.lastModified = System.currentTimeMillis();
	}
	
	public void addDomainMeasure(UniqueMeasureIdentifier umi, String domain) {
		UniqueCountMeasure<String> measurement = domainMeasures.get(umi);
		if (measurement == null) {
			measurement = new UniqueCountMeasure<String>();
			domainMeasures.put(umi, measurement);
		}
		measurement.add(domain);
		this.lastModified = System.currentTimeMillis();
	}

	public boolean isTimedOut() {
		// Strictly greater, e.g. lastModified 1000 and timeout 5000 is timed out only from 6001
		// on.
		return System.currentTimeMillis() > lastModified + sectionTimeout;
	}

	public final String getBrowserName() {
		return browserName;
	}

	public static class SectionIdentifier {
		private final int agentId;
		private final int sectionId;
		private final String testcaseId;

		public SectionIdentifier(int agentId, int sectionId, String testcaseId) {
			this.agentId = agentId;
			this.sectionId = sectionId;
			this.testcaseId = testcaseId;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + agentId;
			result = prime * result + sectionId;
			// A null testcaseId hashes as 0, consistent with equals treating two null ids as
			// equal.
			result = prime * result + ((testcaseId == null) ? 0 : testcaseId.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SectionIdentifier other = (SectionIdentifier) obj;
			if (agentId != other.agentId)
				return false;
			if (sectionId != other.sectionId)
				return false;
			if (testcaseId == null) {
				if (other.testcaseId != null)
					return false;
			} else if (!testcaseId.equals(other.testcaseId))
				return false;
			return true;
		}
		@Override
		public String toString() {
			// Section and agent ids are printed in hex.
			return "Section '" + testcaseId + " " + Integer.toHexString(sectionId) + " " + Integer.toHexString(agentId) + "'";
		}
	}

	public String getTestcaseName() {
		int timerPos = id.testcaseId.indexOf('#');
		// Text after the first '#', e.g. "AutoTimer#login" gives "login"; an id without '#' is
		// returned whole.
		return timerPos == -1  ? id.testcaseId : id.testcaseId.substring(timerPos + 1);
	}

	/** Gets the type of timer. */
	public int getTestType() {
		int timerPos = id.testcaseId.indexOf('#');
		// Compares the prefix up to and including '#', so "AutoTimer#x" is an auto timer while
		// "MyTimer#x" or an id without '#' is a plain timer.
		if (timerPos != -1 && id.testcaseId.substring(0, timerPos + 1).equals("AutoTimer#")) {
			return TEST_TYPE_BROWSER_AUTO_TIMER;
		}
		return TEST_TYPE_BROWSER_TIMER;
	}

	public String getFilterString() {
		// For example sectionId 42 gives "_id:42".
		return filterPrefix + id.sectionId;
	}

	public void addPurePath(long firstEntryTime, long lastExitTime) {
		// -1 marks an unknown time and is skipped, so it can neither lower the minimum nor raise
		// the maximum.
		if (firstEntryTime != -1) {
			this.firstEntryTime = Math.min(this.firstEntryTime, firstEntryTime);
		}
		if (lastExitTime != -1) {
			this.lastExitTime = Math.max(this.lastExitTime, lastExitTime);
		}
		this.lastModified = System.currentTimeMillis();
	}

	public void addStartTimer(UniqueMeasureIdentifier umi, long value) {
		// Only the latest value is kept; the umi is also recorded as a duration measure.
		startTimer = value;
		durationMeasures.add(umi);
		this.lastModified = System.currentTimeMillis();
	}

	public void addStopTimer(UniqueMeasureIdentifier umi, long value) {
		stopTimer = value;
		durationMeasures.add(umi);
		this.lastModified = System.currentTimeMillis();
	}

	public void addDurationUmi(UniqueMeasureIdentifier umi) {
		durationMeasures.add(umi);
		this.lastModified = System.currentTimeMillis();
	}

	public long getSectionStartDate() {
		// do not add two Long.MAX_VALUE...
		if (firstEntryTime == Long.MAX_VALUE) {
			// With no pure path seen yet the section is dated at the agent start time.
			return agentStartTime;
		}
		return agentStartTime + firstEntryTime;
	}

	public double getDuration() {
		// An explicit timer wins over pure path bounds, e.g. startTimer -1, firstEntryTime 200 and
		// stopTimer 900 give 700.
		long start = startTimer == -1 ? firstEntryTime : startTimer;
		long stop =  stopTimer == -1 ? lastExitTime : stopTimer;
		// do not subtract the sentinel bounds when no time is known
		if (start == Long.MAX_VALUE || stop == Long.MIN_VALUE) {
			return 0;
		}
		return stop - start;
	}

	public long getEndTime() {
		// Can return Long.MIN_VALUE when neither a stop timer nor a pure path exit has been
		// recorded.
		return  stopTimer == -1 ? lastExitTime : stopTimer;
	}

	public long getAgentStartTime() {
		return agentStartTime;
	}

	public String getTestRunID() {
		return testRunId;
	}

}
