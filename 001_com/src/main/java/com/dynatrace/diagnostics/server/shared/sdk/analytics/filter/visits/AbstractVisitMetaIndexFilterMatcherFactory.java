package com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.visits;

import com.dynatrace.diagnostics.core.analytics.executor.VisitMetaIndexFilterMatcherFactory;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The matcher factory that match a filter if the specific property of a {@link VisitMetadataProvider} is found in a {@link Set} (like if is equal to one of the values provided by the active filter criteria).
 * 
 * @param <V> The type that is matched
 */
abstract class AbstractVisitMetaIndexFilterMatcherFactory<V, T extends AbstractVisitFilterCriterion<V>> implements VisitMetaIndexFilterMatcherFactory {

	/**
	 * Selects which criteria in a filter this factory reads.
	 */
	private final Class<T> criterionClass;

	public AbstractVisitMetaIndexFilterMatcherFactory(Class<T> criterionClass) {
		this.criterionClass = criterionClass;
	}

	@Override
	public final MatchEntryInterface<VisitMetadataProvider> create(FilterConfigInterface filter, PurePathSessionReaderInterface visitDataDirectory) {
		Collection<T> criteria = filter.getCriteria(criterionClass);
		// Values of all active criteria are OR-ed: a visit matches if it matches any one of them.
		// Duplicate values collapse in the set.
		final Set<V> values = new HashSet<>();
		for (T criterion : criteria) {
			if (criterion.isActive()) {
				values.add(criterion.getValue());
			}
		}

		// Returns null when no criterion of this class is active, so no matcher is built for this
		// property.
		if (!values.isEmpty()) {
			// The value set is captured when create runs, so later changes to the criteria do not
			// reach this matcher.
			return new MatchEntryInterface<VisitMetadataProvider>() {

				@Override
				public boolean match(VisitMetadataProvider vm) throws SerializationException {
					return AbstractVisitMetaIndexFilterMatcherFactory.this.matches(vm, values);
				}
			};
		}

		return null;
	}

	/**
	 * @param vm
	 * @param values
	 * @return true if vm matches one of the values
	 */
	protected abstract boolean matches(VisitMetadataProvider vm, Set<V> values) throws SerializationException;

	@Override
	public Expense getExpense() {
		return Expense.REQUIRE_LOADING_SIMPLE;
	}

}
