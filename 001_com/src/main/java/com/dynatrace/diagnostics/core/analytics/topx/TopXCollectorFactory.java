/*
 * Creates a fresh collector on each call.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

public interface TopXCollectorFactory<T> {
	TopXCollector<T> createTopXCollector();
}
