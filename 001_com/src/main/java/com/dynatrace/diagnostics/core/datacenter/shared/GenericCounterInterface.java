package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.sdk.agent.shared.CounterValue;

/**
 * Implemented by attachments that carry per-node counter values.
 */
public interface GenericCounterInterface {

	/**
	 * @return The method counters, each node can have multiple counters.
	 */
	public abstract CounterValue[] getValues();

	/**
	 * Set the method counters
	 * 
	 * @param counters
	 *            the method counters
	 */
	public abstract void setValues(CounterValue[] counters);

	/**
	 * Return the lowest CounterID. Can also return -1 if no counterID is
	 * specified.
	 * 
	 * @return the CounterID
	 */
	public abstract int getCounterId();
}
