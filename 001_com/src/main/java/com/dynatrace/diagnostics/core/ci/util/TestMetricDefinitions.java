/*
 * Static registry of metric group and key pairs that may back trend definitions, split by test
 * category and filled once when the class loads. Each pair goes into its category set and into
 * allDefinitions, and a pair with a null key stands for every key of that metric group. Lookups
 * build new tuples and check the exact pair first, then the group wildcard, so matching depends on
 * Tuple's equals and hashCode. The sets are package-visible and mutable, and nothing here changes
 * them after initialization.
 */
package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.util.HashSet;
import java.util.Set;

public final class TestMetricDefinitions {

	/**
	 * Union of every category set; it stays complete only because each insertion goes through
	 * addDefinition.
	 */
	static final Set<Tuple<String, String>> allDefinitions = new HashSet<Tuple<String, String>>();
	static final Set<Tuple<String, String>> unitDefinitions = new HashSet<Tuple<String, String>>();
	static final Set<Tuple<String, String>> browserDefinitions = new HashSet<Tuple<String, String>>();
	static final Set<Tuple<String, String>> performanceDefinitions = new HashSet<Tuple<String, String>>();
	static final Set<Tuple<String, String>> webApiDefinitions = new HashSet<Tuple<String, String>>();

	static {
		// Runs once at class initialization, so the sets are populated before any isDefined call.
		initializeDefinitions();
	}

	private TestMetricDefinitions() {
		// utility class
	}

	private static void initializeDefinitions() {
		// Each tuple is created once and reused across several category sets.
		Tuple<String, String> remoting = new Tuple<String, String>("Remoting", "Count");
		Tuple<String, String> jdbcExecutionCount = new Tuple<String, String>("Database", "Execution Count");
		Tuple<String, String> methodInvocation = new Tuple<String, String>("Methods", "Invocation");
		Tuple<String, String> exceptionCount = new Tuple<String, String>("Exceptions", "Count");
		Tuple<String, String> loggingCount = new Tuple<String, String>("Logging", "Count");
		Tuple<String, String> purePathResponseTime = new Tuple<String, String>("PurePaths", "PurePath Response Time");
		Tuple<String, String> purePathDuration = new Tuple<String, String>("PurePaths", "PurePath Duration");
		Tuple<String, String> purePathCpuDuration = new Tuple<String, String>("PurePaths", "PurePath CPU Duration");
		Tuple<String, String> purePathDurationWithoutSuspension = new Tuple<String, String>("PurePaths", "PurePath Duration w/o Suspension");

		Tuple<String, String> webServiceCount = new Tuple<String, String>("Web Services", "Count");
		Tuple<String, String> webRequestCount = new Tuple<String, String>("Web Requests", "Count");
		Tuple<String, String> webRequestBytesSent = new Tuple<String, String>("Web Requests", "Bytes Sent");
		Tuple<String, String> webRequestBytesReceived = new Tuple<String, String>("Web Requests", "Bytes Received");

		Tuple<String, String> visitsActionCount = new Tuple<String, String>("Visits", "Action Count");
		Tuple<String, String> visitsFailedActionsCount = new Tuple<String, String>("Visits", "Failed Actions Count");
		Tuple<String, String> visitsVisitDuration = new Tuple<String, String>("Visits", "Visit Duration");

		Tuple<String, String> pageActionsW3CResourceTiming = new Tuple<String, String>("Page Actions", "W3C Resource Timing");
		Tuple<String, String> pageActionsW3CResourceCount = new Tuple<String, String>("Page Actions", "W3C Resource Count");

		// Unit tests get counts only, without PurePath timings or browser metrics.
		addDefinition(unitDefinitions, remoting);
		addDefinition(unitDefinitions, jdbcExecutionCount);
		addDefinition(unitDefinitions, methodInvocation);
		addDefinition(unitDefinitions, exceptionCount);
		addDefinition(unitDefinitions, loggingCount);
		addDefinition(unitDefinitions, webServiceCount);
		addDefinition(unitDefinitions, webRequestCount);

		addDefinition(browserDefinitions, jdbcExecutionCount);
		addDefinition(browserDefinitions, remoting);
		addDefinition(browserDefinitions, methodInvocation);
		addDefinition(browserDefinitions, exceptionCount);
		addDefinition(browserDefinitions, loggingCount);

		addDefinition(browserDefinitions, webRequestCount);
		addDefinition(browserDefinitions, webRequestBytesReceived);
		addDefinition(browserDefinitions, webRequestBytesSent);

		addDefinition(browserDefinitions, visitsActionCount);
		addDefinition(browserDefinitions, visitsFailedActionsCount);
		addDefinition(browserDefinitions, visitsVisitDuration);

		addDefinition(browserDefinitions, pageActionsW3CResourceCount);
		addDefinition(browserDefinitions, pageActionsW3CResourceTiming);
		// Added as a group wildcard, so any key under "Browser Errors" matches for the browser
		// categories.
		addDefinition(browserDefinitions, "Browser Errors");

		addDefinition(performanceDefinitions, jdbcExecutionCount);
		addDefinition(performanceDefinitions, remoting);
		addDefinition(performanceDefinitions, methodInvocation);
		addDefinition(performanceDefinitions, exceptionCount);
		addDefinition(performanceDefinitions, loggingCount);
		addDefinition(performanceDefinitions, webServiceCount);
		addDefinition(performanceDefinitions, webRequestCount);
		// Performance accepts the whole PurePaths group, whereas web API lists only four PurePaths
		// keys.
		addDefinition(performanceDefinitions, "PurePaths");

		// Web API combines the shared counts with PurePath timings and web request byte counters.
		addDefinition(webApiDefinitions, remoting);
		addDefinition(webApiDefinitions, jdbcExecutionCount);
		addDefinition(webApiDefinitions, methodInvocation);
		addDefinition(webApiDefinitions, exceptionCount);
		addDefinition(webApiDefinitions, loggingCount);

		addDefinition(webApiDefinitions, purePathCpuDuration);
		addDefinition(webApiDefinitions, purePathDuration);
		addDefinition(webApiDefinitions, purePathDurationWithoutSuspension);
		addDefinition(webApiDefinitions, purePathResponseTime);

		addDefinition(webApiDefinitions, webRequestCount);
		addDefinition(webApiDefinitions, webRequestBytesReceived);
		addDefinition(webApiDefinitions, webRequestBytesSent);
		addDefinition(webApiDefinitions, webServiceCount);
	}

	private static void addDefinition(Set<Tuple<String, String>> definitions, String key) {
		// A null key marks the definition as covering the whole group.
		addDefinition(definitions, new Tuple<String, String>(key, null));
	}

	private static void addDefinition(Set<Tuple<String, String>> definitions, Tuple<String, String> definition) {
		// Writing to both sets keeps allDefinitions a superset of every category set.
		allDefinitions.add(definition);
		definitions.add(definition);
	}

	/**
	 * Determines if the metric is reasonable for any trend definitions.
	 * 
	 * @param groupKeyId
	 *            The metric group key id.
	 * @param keyId
	 *            The metric key id.
	 * @return True if it is a reasonable metric.
	 */
	public static boolean isDefined(String groupKeyId, String keyId) {
		Tuple<String, String> test = new Tuple<String, String>(groupKeyId, keyId);
		// Ignores categories, so a pair listed only for browser tests still counts as defined
		// here.
		return allDefinitions.contains(test) || allDefinitions.contains(new Tuple<String, String>(groupKeyId, null));
	}

	/**
	 * Determines if the metric is reasonable for the given category. A metric
	 * is reasonable if it was defined by {@link #initializeDefinitions()} or if
	 * its metric group was defined without specific key for the given
	 * category.
	 * 
	 * @param groupKeyId
	 *            The metric group key id.
	 * @param keyId
	 *            The metric key id.
	 * @param testCategory
	 *            The category in which to search.
	 * @return True if it is a reasonable metric for the category.
	 */
	public static boolean isDefined(String groupKeyId, String keyId, TestCategory testCategory) {
		Tuple<String, String> test = new Tuple<String, String>(groupKeyId, keyId);
		Tuple<String, String> group = new Tuple<String, String>(groupKeyId, null);
		// Example: group "Browser Errors", key "Count" misses the exact pair but hits the group
		// tuple for BROWSER_TIMER and returns true; for UNIT both lookups miss.
		switch (testCategory) {
			case BROWSER_AUTO_TIMER:
			case BROWSER_TIMER:
				return browserDefinitions.contains(test) || browserDefinitions.contains(group);
			case PERFORMANCE:
				return performanceDefinitions.contains(test) || performanceDefinitions.contains(group);
			case UNIT:
				return unitDefinitions.contains(test) || unitDefinitions.contains(group);
			case WEB_API:
				return webApiDefinitions.contains(test) || webApiDefinitions.contains(group);
			case LOAD:
				// Load tests accept every metric without consulting any set.
				return true;
			default:
				// Any category without its own case rejects every metric.
				return false;
		}
	}
}
