package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches an entry when at least one of its matchers matches it; the matchers are asked in order
 * until one matches.
 */
public final class AnyMatcher<T> implements MatchEntryInterface<T> {

	private final List<MatchEntryInterface<T>> matchers;

	private AnyMatcher(List<MatchEntryInterface<T>> matchers) {
		this.matchers = matchers;
	}

	public static <T> AnyMatcher<T> create(List<MatchEntryInterface<T>> matchers) {
		return new AnyMatcher<T>(new ArrayList<MatchEntryInterface<T>>(matchers));
	}

	@Override
	public boolean match(T entry) throws SerializationException {
		for (MatchEntryInterface<T> matcher : matchers) {
			if (matcher.match(entry)) {
				return true;
			}
		}
		return false;
	}
}
