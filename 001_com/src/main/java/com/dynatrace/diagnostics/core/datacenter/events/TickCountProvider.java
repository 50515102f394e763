/*
 * Exposes an event's tick count; PairableEventRecord implements it by returning its tickCount
 * field.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public interface TickCountProvider {
	
	public abstract long getTickCount();

}
