/*
 * A point in time, given in milliseconds.
 */
package com.dynatrace.diagnostics.pdk;

public interface Timestamp {

	long getTimestampInMs();
}
