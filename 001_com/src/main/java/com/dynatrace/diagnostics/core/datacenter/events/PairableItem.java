/*
 * Identity contract for pairable items, built on an agent id and a serial number, with equals and
 * hashCode redeclared alongside them.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public interface PairableItem {

	public abstract int hashCode();
	
	public abstract boolean equals(Object obj);

	public abstract int getAgentId();

	/**
	 * @see com.dynatrace.diagnostics.core.datacenter.events.PairableEventRecord#serialNo
	 */
	public abstract int getSerialNo();

}
