/*
 * Three states a queue reports after an add; DESTROYABLE marks the queue as unusable.
 */
package com.dynatrace.diagnostics.core.common;

public enum QueueState {
	OK, FULL, DESTROYABLE;
}
