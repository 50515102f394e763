package com.dynatrace.diagnostics.sdk.string;

import com.dynatrace.diagnostics.sdk.concurrent.PeriodicScheduledExecutor;
import com.dynatrace.diagnostics.util.modern.Cache;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.EmptyMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Support class for regular expressions that is equipped with a cache.
 * Tries to optimize the expressions using {@link StringOperationProvider}
 * 
 */
public class RegExSupport {
	
	
	/**
	 * Value for group indices that indicates that all groups should be captured.
	 */
	private static final int noGroupIndex = -1;

	/*
	 * configure optimized cache
	 */
	private static final int patternCacheSize;

	static {
		// Read once at class load. A non-numeric value throws NumberFormatException and fails
		// class initialization.
		String strCacheSize = System.getProperty("com.dynatrace.diagnostics.rta.regexsupport.patterncachesize", "1000");
		patternCacheSize = Integer.parseInt(strCacheSize);
	}


	/*
	 * control over optimized value caching
	 */

	/**
	 * Default number of values cached per pattern.
	 */
	public static final int DEFAULT_VALUE_CACHE_SIZE = 1000;
	/**
	 * Name of debug flag to configure the number of values cated per pattern.
	 */
	public static final String NAME_DEBUGFLAG_VALUE_CACHE_SIZE = "com.dynatrace.diagnostics.rta.regexsupport.valuecachesize";
	private static final DebugFlagUtils.IntegerDebugProperty cacheSizeFlag = DebugFlagUtils.getIntegerProperty(NAME_DEBUGFLAG_VALUE_CACHE_SIZE, DEFAULT_VALUE_CACHE_SIZE);

	/*
	 * control over use of optimized pattern matching
	 */

	/**
	 * Default for using optimized checks of value match patterns.
	 */
	public static final boolean DEFAULT_USE_STRING_OPERATION_PROVIDER = true;
	/**
	 * Name of debug flag to configure the use of optimized checks of value match patterns.
	 */
	public static final String NAME_DEBUGFLAG_USE_STRING_OPERATION_PROVIDER = "com.dynatrace.diagnostics.rta.regexsupport.useOptimizedOperations";
	private static final DebugFlagUtils.DebugFlag useOptimizedOperationsFlag = DebugFlagUtils.getBooleanFlag(NAME_DEBUGFLAG_USE_STRING_OPERATION_PROVIDER, DEFAULT_USE_STRING_OPERATION_PROVIDER);

	/**
	 * Snapshot of the flag, compared in matchesRegEx to detect a toggle at runtime.
	 */
	private boolean useOptimizedOperations = useOptimizedOperationsFlag.getValue();

	private static Logger logger = Logger.getLogger(RegExSupport.class.getName());
	private static final StallingRegExDetector stallingDetector = new StallingRegExDetector(PeriodicScheduledExecutor.getInstance());
	private static final RegExExecutionTimeStatistics executionTimeStatistics = new RegExExecutionTimeStatistics(PeriodicScheduledExecutor.getInstance());

	/**
	 * One instance per thread. The caches, stateful Matchers and counters are unsynchronized, so
	 * they must not be shared across threads.
	 */
	private static ThreadLocal<RegExSupport> instances = new ThreadLocal<RegExSupport>(){
		@Override
		protected RegExSupport initialValue() {
			return new RegExSupport();
		}
	};
	
	/**
	 * Both counters are updated in MatcherCacheEntry.matches and reset whenever the optimization
	 * flag flips.
	 */
	private long cacheHits;  	// includes non-optimized behavior
	private long cacheMisses;   // includes non-optimized behavior
	
	public void resetCacheStatistics(){
		this.cacheHits = 0l;
		this.cacheMisses = 0l;
	}

	/* cache for Patterns matching a String value */ 
	private final Map<String, MatcherCacheEntry> matcherCache = Cache.newLeastRecentlyUsedCache(patternCacheSize);
	/* cache matchers of patterns with group definitions */
	private Map<String, Matcher> groupMatcherCache = Cache.newLeastRecentlyUsedCache(patternCacheSize);
	/* store regex that cause errors */
	private Map<String, Boolean> warnedPatterns = Cache.newLeastRecentlyUsedCache(patternCacheSize);
	
	/**
	 * Reused as a lookup probe and mutated on every getGroupCache call. It must never be stored as
	 * a map key.
	 */
	private GroupCacheKey lastGroupKey = new GroupCacheKey(noGroupIndex, ""); // avoid frequent garbage collections
	
	/**
	 * Cache key for cached group values consisting of the group index and the regular expression.
	 */
	private static class GroupCacheKey {
		
		private int groupIndex;
		private String groupText;
		
		private GroupCacheKey(int groupIndex, String regExToBeMatchedValue) {
			super();
			this.groupIndex = groupIndex;
			this.groupText = regExToBeMatchedValue;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + groupIndex;
			result = prime * result + ((groupText == null) ? 0 : groupText.hashCode());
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
			GroupCacheKey other = (GroupCacheKey) obj;
			if (groupIndex != other.groupIndex)
				return false;
			if (groupText == null) {
				if (other.groupText != null)
					return false;
			} else if (!groupText.equals(other.groupText))
				return false;
			return true;
		}
		
	}
	
	/* cache group value for matched Strings */
	private Map<GroupCacheKey, Map<String, String>> groupCache = Cache.newLeastRecentlyUsedCache(patternCacheSize);
	
	/**
	 * -1 means no pending change. The listener can fire on another thread, so it only hands the
	 * size over. The owning thread applies it in matchesRegEx.
	 */
	final AtomicInteger pendingCacheSize = new AtomicInteger(-1);
	private final PropertyChangeListener cacheSizeListener;
	{
		cacheSizeListener = new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				pendingCacheSize.set(cacheSizeFlag.getValue());
			}
		};
	}

	private RegExPerformanceMonitorInterface performanceMonitor = new RegExPerformanceMonitor();
	
	static {
		stallingDetector.doSchedulementAccordingDebugFlags();
		executionTimeStatistics.doSchedulementAccordingDebugFlags();
	}
	
	/**
	 * Simple benchmark that measures repeated matching of a pattern in milliseconds.
	 */
	public static void main(String[] args) {
		// Every value differs, so each call misses the value cache and measures the operation
		// itself.
		int iterations = 10000000;
		RegExSupport support = new RegExSupport();
		long start = System.nanoTime();
		for(int i = 0; i < iterations; i++) {
			support.matchesRegEx("(?i).*\\.(?:jpg|jpeg|gif|png|ico)",
					"http://build-proxy.example/artifactory/release-local/com/example/agent/linux-x86-64/6.2.0.1167/" + i);
		}
		System.out.println(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
	}
	
	/**
	 * Describes methods needed to execute a regular expression.
	 */
	private final class MatcherCacheEntry {
		/**
		 * Operation to detect if a value matches a pattern.
		 */
		public MatchesStringOperation stringOperation;
		/**
		 * Cache of match results by string value.
		 * If value caching is not configured this contains an empty Map.
		 * 
		 */
		public Map<String, Boolean> resultsByValues;
		
		/**
		 * Creates a new entry - tries to optimize the given regular expression pattern.
		 * @param pattern regular expression
		 * @param cacheSize configured number of values cached per pattern
		 */
		public MatcherCacheEntry(String pattern, int cacheSize) {
			// Reads the flag here, so the operation type matches the mode the cache was cleared
			// for.
			if(useOptimizedOperationsFlag.getValue()) {
				stringOperation = StringOperationProvider.getMatchesStringOperationForRegex(pattern, performanceMonitor);
			} else {
				stringOperation = new RegexMatchesStringOperation(Pattern.compile(pattern), performanceMonitor);
			}
			// Any size of 0 or below shares the static empty map, which disables value caching.
			if(cacheSize > 0)
				resultsByValues = Cache.newLeastRecentlyUsedCache(cacheSize);
			else
				resultsByValues = (Map) emptyResults;
		}
		
		/**
		 * Replaces the value cache of this entry.
		 * @param cacheSize new number of values cached per pattern, 0 disables value caching
		 */
		public void changeCache(int cacheSize) {
			if(cacheSize == 0) {
				Map<String, Boolean> notUsedMap = resultsByValues;
				resultsByValues = (Map) emptyResults;
				notUsedMap.clear();
			} else {
				resultsByValues = Cache.newLeastRecentlyUsedCache(cacheSize);
			}
		}

		/**
		 * Checks if the given string value matches the regular expression pattern.
		 * Takes value caching in account.
		 * @param value string value to be checked
		 * @return <code>true</code> if the value matches the pattern
		 */
		public boolean matches(String value) {
			// A null from the map means not cached. Stored results are never null.
			Boolean foundI = resultsByValues.get(value);
			if(foundI != null) {
				cacheHits++;
				return foundI.booleanValue();
			}
			cacheMisses++;
			boolean found = stringOperation.execute(value);
			resultsByValues.put(value, Boolean.valueOf(found));
			return found;
		}
		
	}
	
	/**
	 * Returns the thread-based singleton instance of {@link RegExSupport}.
	 * 
	 * @return instance of {@link RegExSupport} for the current thread
	 */
	public static RegExSupport getInstance() {
		return instances.get();
	}

	static StallingRegExDetector getStallingDetector() {
		return stallingDetector;
	}

	static RegExExecutionTimeStatistics getExecutionTimeStatistics() {
		return executionTimeStatistics;
	}

	
	RegExPerformanceMonitorInterface getPerformanceMonitor() {
		return performanceMonitor;
	}
	
	/**
	 * Protected constructor.
	 */
	@SuppressWarnings("unused")
	protected RegExSupport() {
		// Registers this thread's monitor with the shared detectors; finalize unregisters it.
		stallingDetector.addCollector(performanceMonitor);
		executionTimeStatistics.addCollector(performanceMonitor);
		
		cacheSizeFlag.addChangeListener(cacheSizeListener);
	}
	
	@Override
	protected void finalize() throws Throwable {
		stallingDetector.removeCollector(performanceMonitor);
		executionTimeStatistics.removeCollector(performanceMonitor);
		super.finalize();
	}
	
	/**
	 * Matches a value against a regular expression. 
	 * 
	 * @param regEx regular expression
	 * @param value value to match
	 * @return true if the value matches the regular expression 
	 */
	public boolean matchesRegEx(String regEx, String value) {
		// Null or empty patterns return false without touching the caches or counters.
		if(regEx == null || regEx.length() == 0)
			return false;

		// Entries built in the other mode are discarded when the flag flips, and the hit
		// statistics restart.
		if(useOptimizedOperationsFlag.getValue() != useOptimizedOperations) {
			matcherCache.clear();
			useOptimizedOperations = useOptimizedOperationsFlag.getValue();
			cacheHits  = 0l;
			cacheMisses  = 0l;
		}
		
		MatcherCacheEntry entry = matcherCache.get(regEx);
		if(entry == null) {
			entry = new MatcherCacheEntry(regEx, cacheSizeFlag.getValue());
			matcherCache.put(regEx, entry);
		}
		
		// getAndSet consumes a pending size exactly once. It also replaces the value cache of an
		// entry created just above.
		int newCacheSize = pendingCacheSize.getAndSet(-1);
		if(newCacheSize != -1) {
			for(MatcherCacheEntry e : matcherCache.values()) {
				e.changeCache(newCacheSize);
			}
		}
		return entry.matches(value);
	}
	

	private static final EmptyMap<String, Boolean> emptyResults= new EmptyMap<String, Boolean>();

	/**
	 * Returns value of first group that matches a regular expression.
	 * 
	 * @param RegEx RegEx to use
	 * @param value value to match
	 * @param groupId index of group, if -1 all groups are joined with spaces
	 * @return value of first matching group or null
	 */
	public String getGroupForPattern(final String RegEx, final String value, int groupId) {
		if(RegEx == null)
			return null;
		
		// An empty pattern returns the input unchanged, not null.
		if(RegEx.length() == 0)
			return value;
		
		try {			
			// The group index is part of the key, so the same pattern queried for different groups
			// is cached separately.
			Map<String, String> regExGroupCache = getGroupCache(groupId, RegEx);

			String matchedValue = regExGroupCache.get(value);
			// A null group result reads back as not cached, so values without a match are
			// evaluated again on each call.
			if(matchedValue != null){
				return matchedValue;
			}
			// no cached value
			Matcher matcher = null;
			// Matchers hold state and are reused via reset, which works only because each instance
			// stays on one thread.
			matcher = groupMatcherCache.get(RegEx);
			if(matcher == null) {
				Pattern p = Pattern.compile(RegEx);
				matcher = p.matcher(value);
				groupMatcherCache.put(RegEx, matcher);
			} else {
				matcher.reset(value);
			}

			// The monitor calls bracket only the matching. Failures report through
			// afterGroupException instead of afterGroup.
			performanceMonitor.beforeGroup(RegEx, value);
			String groupForMatcher = getGroupForMatcher(matcher, groupId);
			performanceMonitor.afterGroup(RegEx, value, groupForMatcher);
			
			// cache the group value for subsequent calls with the same value
			regExGroupCache.put(value, groupForMatcher);
			return groupForMatcher;
		} catch(Exception ex) {
			performanceMonitor.afterGroupException(RegEx, value, ex);
			// Warns once per pattern, for as long as that pattern remains in the LRU map.
			if(warnedPatterns.get(RegEx) == null) { 
				if(logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "cannot find group for '" + value + "' in '" + RegEx + "'.");
				}
				warnedPatterns.put(RegEx, Boolean.TRUE);
			}
		}
		return null;
	}

	/**
	 * Returns the value cache for a pattern and group index of a matcher.
	 * @param groupIndex index of matched group for matcher
	 * @param regExToBeMatched pattern that includes group definitions
	 * @return a cache mapping value to matched group for the pattern
	 */
	private Map<String, String> getGroupCache(int groupIndex, String regExToBeMatched) {
		/* speedup group-cache access by re-using short-lived key objects */
		lastGroupKey.groupIndex = groupIndex;
		// Probe lookup without allocating a key.
		lastGroupKey.groupText = regExToBeMatched;
		Map<String, String> regExGroupCache = groupCache.get(lastGroupKey);
		if(regExGroupCache == null){
			/* need key-object reference to store permanently */
			GroupCacheKey key = new GroupCacheKey(groupIndex, regExToBeMatched);
			regExGroupCache = Cache.newLeastRecentlyUsedCache(patternCacheSize);
			groupCache.put(key, regExGroupCache);
		}
		return regExGroupCache;
	}
	
	public void setRegExExecutionListener(RegExPerformanceMonitorInterface listener) {
		stallingDetector.removeCollector(this.performanceMonitor);
		executionTimeStatistics.removeCollector(this.performanceMonitor);
		this.performanceMonitor = listener;
		stallingDetector.addCollector(listener);
		executionTimeStatistics.addCollector(listener);
	}
	
	/**
	 * Returns value of first group that matches a regular expression.
	 * 
	 * @param RegEx RegEx to use
	 * @param value value to match
	 * @return value of first matching group or null
	 */
	public String getFirstGroupForPattern(final String RegEx, final String value) {
		return getGroupForPattern(RegEx, value, noGroupIndex);
	}

	/**
	 * Returns value of first group that was matched by a matcher that uses a regular expression.
	 * 
	 * @param matcher Matcher that has matched value
	 * @return value of first matching group or null
	 */
	public static String getGroupForMatcher(Matcher matcher, int groupId) {
		// find() searches from the matcher's current position, so callers pass a freshly reset
		// matcher.
		if(!matcher.find()) {
			// no match -> return null
			return null;
		}
		if(matcher.groupCount() < 1) {
			// no group found
			return null;
		}
		// -1 joins all groups with single spaces, so groups "a", "b", "c" give "a b c". A group
		// that did not take part is appended as "null".
		if(groupId == noGroupIndex) {
			// use all matching groups
			if(matcher.groupCount() > 1){
				StringBuffer buffer = new StringBuffer();
				buffer.append(matcher.group(1));
				for( int i = 2; i <= matcher.groupCount(); i++){
					buffer.append(' ');
					buffer.append(matcher.group(i));
				}
				return buffer.toString();
			} else {
				return matcher.group(1);
			}
		} else if(matcher.groupCount() < groupId) {
			// no group found -> return null
			return null;
		} else {
			// use group that was indicated by groupId
			return matcher.group(groupId);
		}
	}

	/**
	 * Returns value of first group that was matched by a matcher that uses a regular expression.
	 * 
	 * @param matcher Matcher that has matched value
	 * @return value of first matching group or null
	 */
	public static String getFirstGroupForMatcher(Matcher matcher) {
		return getGroupForMatcher(matcher, noGroupIndex);
	}
	
	public void clearPatternCache() {
		matcherCache.clear();
		warnedPatterns.clear();
		groupCache.clear();
	}


	/**
	 * With no requests recorded this is 0/0, which gives NaN.
	 */
	public double getCacheHitRate(){
		double allRequests = cacheHits + cacheMisses;
		return (((double) cacheHits) / allRequests) * 100.0;
	}

	@Override
	public String toString() {
		return "RegExSupport [matcherCache=" + matcherCache.size() + ", grouperCache=" + groupMatcherCache.size() + ", regexGroupCache=" + groupCache.size() + "]";
	}
	
}
