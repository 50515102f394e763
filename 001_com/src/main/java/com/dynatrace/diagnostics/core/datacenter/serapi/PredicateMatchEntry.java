/*
 * Adapts a Predicate to the matcher interface, so that a predicate can sit in a ChainMatcher
 * beside other matchers.
 */
package com.dynatrace.diagnostics.core.datacenter.serapi;

import com.dynatrace.diagnostics.util.modern.Predicate;

/**
 * Matches the entries the predicate accepts.
 */
public class PredicateMatchEntry<T> implements MatchEntryInterface<T> {

	private final Predicate<T> predicate;

	public PredicateMatchEntry(Predicate<T> predicate) {
		this.predicate = predicate;
	}

	@Override
	public boolean match(T entry) {
		// Returns eval's answer unchanged and adds no SerializationException of its own.
		return predicate.eval(entry);
	}
}
