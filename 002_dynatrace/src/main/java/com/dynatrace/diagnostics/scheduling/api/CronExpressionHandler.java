package com.dynatrace.diagnostics.scheduling.api;

/**
 * Cron expressions of time table entries.
 */
public class CronExpressionHandler {

	/**
	 * How often a cron expression repeats; the callers name no value yet.
	 */
	public enum Recurrence {
	}
}
