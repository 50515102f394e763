package com.dynatrace.diagnostics.core.datacenter.serapi;

/**
 * Tells whether an entry read from a session matches.
 */
public interface MatchEntryInterface<T> {

	boolean match(T entry) throws SerializationException;
}
