/*
 * Records infrastructure objects with their change type in insertion order; getChanges returns the
 * live list, and reverseChanges flips its order in place.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class InfrastructureChanges {
	private final List<Pair<InfrastructureObject, ChangeType>> changes = new ArrayList<>();

	public void addChange(InfrastructureObject object, ChangeType changeType) {
		changes.add(Pair.of(object, changeType));
	}

	public List<Pair<InfrastructureObject, ChangeType>> getChanges() {
		return changes;
	}

	public void reverseChanges() {
		Collections.reverse(changes);
	}

	public void clearChanges() {
		changes.clear();
	}

	@Override
	public String toString() {
		// An empty log prints as "no changes" instead of "[]".
		if (changes.isEmpty()) {
			return "no changes";
		}
		return changes.toString();
	}
}
