/*
 * Lets implementing types expose one long timestamp through a single getter.
 */
package com.dynatrace.diagnostics.core.common;

public interface TimestampAware {

	public long getTimestamp();
	
}
