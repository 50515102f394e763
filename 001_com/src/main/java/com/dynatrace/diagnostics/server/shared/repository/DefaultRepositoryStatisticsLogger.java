/*
 * Counts repository events and exceptions by message text in two maps that belong to one instance
 * created when the class loads, and turns those counts into a text summary. Every public method is
 * static and synchronized on the class, so counting from several threads cannot interleave with
 * building or clearing the summary. Callers count with increaseValueFor and addException, read
 * with getSummary or hasEventsOrExceptions, and reset with clearValues. getSummary itself never
 * clears anything, so the counts keep growing until clearValues is called.
 */
package com.dynatrace.diagnostics.server.shared.repository;

import java.util.HashMap;
import java.util.Map;

public class DefaultRepositoryStatisticsLogger {
	
	/**
	 * The only instance. It is built in the static block, so it is non-null before any static
	 * method can use it.
	 */
	private static DefaultRepositoryStatisticsLogger instance = null; 

	protected static final String NO_EVENTS_SINCE_LAST_SUMMARY = "No events since last summary";

	protected static final String NO_EXCEPTIONS_SINCE_LAST_SUMMARY = "No exceptions since last summary";

	public static String SKIPPINGDATA = "Not written measurements";

	public static String WRITINGMEASUREMENTSEXCEEDED = "Exceeded time for writing measurements";

	public static String DUPLICATEPERCENTILES = "Written duplicated percentiles";

	public static String DUPLICATEMEASUREMENTS = "Written duplicated measurements";
	
	public static String ERRORGETBASELINESETTINGS = "Errors while getting baseline Settings";
	
	public static String NOPERCENTILESWRITTEN = "Not written percentiles, value out of range";

	public static String NOMEASUREMENTSWRITTEN = "Not written measurements, value out of range";

	public static final String AGING_PROBLEMS_OCCURED = "An problem occured during cleanup job";

	/**
	 * The platform line separator, so each summary line ends the way the host system expects.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Maps each event message to how many times increaseValueFor was called with it. Because this
	 * is a HashMap, the summary lists entries in no particular order.
	 */
	private Map<String, Integer> eventCounts = null;

	private Map<String, Integer> exceptionCounts = null;
	
	static {
		instance = new DefaultRepositoryStatisticsLogger();
	}
	
	private DefaultRepositoryStatisticsLogger() {
		eventCounts = new HashMap<>();
		exceptionCounts = new HashMap<>();
	}
	
	/**
	 * Removes all counted events and exceptions.
	 */
	public static synchronized void clearValues() {
		instance.eventCounts.clear();
		instance.exceptionCounts.clear();
	}

	/**
	 * @return returns the current list of events and exceptions counted by the repository
	 */
	public static synchronized String getSummary() {
		StringBuilder summaryBuilder = new StringBuilder();
		
		summaryBuilder.append("Daily Performance Warehouse Summary (Events and Exceptions)");
		summaryBuilder.append(lineSeparator);
		
		// An empty map prints a single placeholder line instead of a header and entries.
		if(instance.eventCounts.isEmpty()) {
			summaryBuilder.append(NO_EVENTS_SINCE_LAST_SUMMARY);
			summaryBuilder.append(lineSeparator);
		}
		else {
			summaryBuilder.append("Events summary: ");
			summaryBuilder.append(lineSeparator);
			for(Map.Entry<String, Integer> entry : instance.eventCounts.entrySet()) {
				summaryBuilder.append(entry.getKey()).append(" - Count: ").append(entry.getValue());
				summaryBuilder.append(lineSeparator);
			}
		}
		// No separator follows the exceptions placeholder, so a summary with no exceptions ends
		// without a trailing line break. When there are exceptions, every entry line ends with
		// one.
		if(instance.exceptionCounts.isEmpty()) {
			summaryBuilder.append(NO_EXCEPTIONS_SINCE_LAST_SUMMARY);
		}
		else {
			summaryBuilder.append("Exception summary: ");
			summaryBuilder.append(lineSeparator);
			for(Map.Entry<String, Integer> entry : instance.exceptionCounts.entrySet()) {
				summaryBuilder.append(entry.getKey()).append(" - Count: ").append(entry.getValue());
				summaryBuilder.append(lineSeparator);
			}
		}

		return summaryBuilder.toString();

	}
	
	/**
	 *Add a new exception to the currently logged ones
	 */
	public static synchronized void addException(Exception o) {
		// Counts are keyed by getMessage(), so different exceptions with the same message share
		// one count. For example, two exceptions with message "x" print as "x - Count: 2".
		Integer value = instance.exceptionCounts.get(o.getMessage());
		if(value == null) {
			value = 0;
		}
		value++;
		
		instance.exceptionCounts.put(o.getMessage(), value);
	}
	
	/**
	 * Increase the counter of events per time interval by one.
	 */
	public static synchronized void increaseValueFor(String eventMessage) {
		// The first call for a message stores 1 and each later call adds one, so three calls with
		// the same text leave 3.
		Integer value = instance.eventCounts.get(eventMessage);
		if(value == null) {
			value = 0;
		}
		value++;
		
		instance.eventCounts.put(eventMessage, value);
	}

	/**
	 * return true if we have already logged an event or an exception
	 */
	public static synchronized boolean hasEventsOrExceptions() {
		return !instance.eventCounts.isEmpty() || !instance.exceptionCounts.isEmpty();
	}
}
