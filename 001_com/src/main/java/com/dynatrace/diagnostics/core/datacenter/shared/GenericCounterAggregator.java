/*
 * Sums counter values per key in a map and remembers the last batch added, together with the
 * object that added it. addCounters folds each value into a running total, which is created on
 * first sight. addCountersWithOwner does the same and then records the owner and the batch, so
 * getRecentValues hands that batch back only to the same owner.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.sdk.agent.shared.CounterKey;
import com.dynatrace.diagnostics.sdk.agent.shared.CounterValue;

import java.util.Collection;
import java.util.HashMap;

public class GenericCounterAggregator {
	private final HashMap<CounterKey, CounterValue> counters = new HashMap<CounterKey, CounterValue>(16, 1f);
	
	private Object owner;
	private CounterValue[] recentValues;
	
	private CounterValue getOrCreateCounter(CounterKey key) {
		// A missing key gets a new CounterValue built from the key's type id and id, stored before
		// it is returned, so later adds accumulate into it; getAggregation also stores one this
		// way.
		CounterValue counterValue = counters.get(key);
		if (counterValue == null) {
			counterValue = new CounterValue(key.typeId, key.id);
			counters.put(key, counterValue);
		}
		return counterValue;
	}

	/**
	 * Adds the counter values and stores the values in 'recentValues'
	 */
	public void addCountersWithOwner(Object owner, CounterValue... values) {
		addCounters(values);
		this.owner = owner;
		this.recentValues = values;
	}
	
	public void addCounters(CounterValue... values) {
		for (int i = 0; i < values.length; i++) {
			CounterValue addValue = values[i];
			CounterValue counterValue = getOrCreateCounter(addValue);
			counterValue.add(addValue);
		}
	}

	public CounterValue getAggregation(short typeId, int id) {
		return getOrCreateCounter(new CounterKey(typeId, id));
	}
	
	public void clear() {
		counters.clear();
	}
	
	public Collection<CounterValue> getValues() {
		return counters.values();
	}
	
	/**
	 * Returns 'recentValues' if owner is candidate
	 */
	public CounterValue[] getRecentValues(Object candidate) {
		// The owner is matched by identity, not by equals.
		return owner == candidate ? recentValues : null;
	}
}
