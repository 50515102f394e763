/*
 * Holds a fixed, non-null set of plain visit ids, and registers the visit-index matcher factory
 * that reads them when the class is initialized.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.executor.VisitIndexMatcherImpl;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Filter criterion that holds plain visit ids.
 */
public class VisitIdsFilterCriterion extends InternalAbstractFilterCriterion {

	private final Set<Long> visitIds;

	static {
		// make sure it is registered
		VisitIndexMatcherImpl.register(new VisitIdVisitMetaIndexFilterMatcherFactory());
	}

	public VisitIdsFilterCriterion(Set<Long> visitIds) {
		// A null set is rejected with a NullPointerException.
		this.visitIds = Objects.requireNonNull(visitIds);
	}

	@Override
	public String getSummary() {
		// Example: ids {1, 2} give a summary such as "Pre42VisitIds: [1, 2]", in the set's own
		// iteration order.
		return "Pre42VisitIds: " + visitIds.toString();
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new VisitIdsFilterCriterion(new HashSet<>(this.visitIds));
	}
	
	public Collection<Long> getVisitIds() {
		// Returns the live set, not a copy or a read-only view.
		return this.visitIds;
	}

}
