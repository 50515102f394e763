/*
 * A measure source for one monitor, identified by its name.
 */
package com.dynatrace.diagnostics.pdk;

public interface MonitorSource extends Source {

	String getName();
}
