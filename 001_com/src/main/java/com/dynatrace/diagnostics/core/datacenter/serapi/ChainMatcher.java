package com.dynatrace.diagnostics.core.datacenter.serapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches the entries that every sub-matcher matches, asking them in the order they were added
 * and stopping at the first that refuses. Without sub-matchers every entry matches.
 */
public class ChainMatcher<T> implements MatchEntryInterface<T> {

	private final List<MatchEntryInterface<T>> subMatchers = new ArrayList<MatchEntryInterface<T>>();

	public void addSubMatcher(MatchEntryInterface<T> subMatcher) {
		subMatchers.add(subMatcher);
	}

	@Override
	public boolean match(T entry) throws SerializationException {
		for (MatchEntryInterface<T> subMatcher : subMatchers) {
			if (!subMatcher.match(entry)) {
				return false;
			}
		}
		return true;
	}
}
