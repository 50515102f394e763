/*
 * Exposes a timestamp plus boxed transaction and lock counts.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public interface DbMonitorEventInterface {
	public Long getCurrentTransactionCount();
	public long getTimestamp();
	public Long getCurrentLockCount();
}
