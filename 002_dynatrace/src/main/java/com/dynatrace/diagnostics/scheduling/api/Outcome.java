package com.dynatrace.diagnostics.scheduling.api;

/**
 * How a task execution ended.
 */
public enum Outcome {
	success,
	failed
}
