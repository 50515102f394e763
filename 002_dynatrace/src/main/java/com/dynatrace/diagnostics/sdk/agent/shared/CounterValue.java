package com.dynatrace.diagnostics.sdk.agent.shared;

/**
 * The value of a generic counter: how often it counted and the sum of what it counted. Equal to
 * any {@link CounterKey} with the same type and id, so it can be looked up by its key.
 */
public class CounterValue extends CounterKey {

	public int count;
	public long sum;

	public CounterValue(short typeId, int id) {
		super(typeId, id);
	}

	public CounterValue(short typeId, int id, int count, long sum) {
		super(typeId, id);
		this.count = count;
		this.sum = sum;
	}

	/**
	 * Adds the count and sum of the other value to this one.
	 */
	public void add(CounterValue other) {
		count += other.count;
		sum += other.sum;
	}
}
