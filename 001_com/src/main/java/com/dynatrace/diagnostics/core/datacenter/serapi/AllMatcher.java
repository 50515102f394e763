/*
 * Accepts any entry, null included, without reading it.
 */
package com.dynatrace.diagnostics.core.datacenter.serapi;

/**
 * Matches every entry.
 */
public class AllMatcher<T> implements MatchEntryInterface<T> {

	@Override
	public boolean match(T entry) {
		return true;
	}
}
