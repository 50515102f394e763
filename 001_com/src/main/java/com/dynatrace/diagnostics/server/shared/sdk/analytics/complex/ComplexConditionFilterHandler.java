/*
 * Turns the "and@starts", "or@starts", "and@ends" and "or@ends" markers into nested AND/OR
 * condition filters and routes later DC-RUM filter criteria into the innermost open condition. A
 * start marker yields a new condition object, and a close marker removes the innermost open
 * condition. tryAddAndGet is the piece that nests each criterion into the innermost open
 * condition, pushes new conditions and hands back the outermost condition while any remain open.
 * validateAllConditionsClosed is the final check that every start was matched by an end. All of
 * this shares the openConditions deque, so one handler instance must see one filter sequence in
 * order.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.complex;

import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.FilterType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.AbstractDCRumMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ComplexConditionFilterHandler implements AbstractFilterCriterion.ExternalFilterHandler {

	/**
	 * Used as a stack: the first element is the outermost open condition and the last is the
	 * innermost, so nested markers are matched in last-opened, first-closed order.
	 */
	private final Deque<ComplexConditionFilter<DCRumDimensionData>> openConditions = new ArrayDeque<ComplexConditionFilter<DCRumDimensionData>>(4);
	/**
	 * Shared no-op instance for callers that don't support complex conditions; its overrides never
	 * touch the deque.
	 */
	public static final ComplexConditionFilterHandler NONE = new NullComplexConditionFilterHandler();

	@Override
	public AbstractFilterCriterion createFilterCriterionForFilterString(String filterWithMetadata, String filterWithoutMetadata,
		Set<AbstractFilterCriterion> existingFilters) {
		// StringUtils.split collapses adjacent separators, so "and@starts" and "and@@starts" both
		// give two tokens, while "and" gives one and is rejected.
		String[] split = StringUtils.split(filterWithMetadata, "@");

		if (split.length != 2) {
			resetAndFail(String.format(
				"The complex filter must comply with the pattern '[or|and]@[starts|ends]' (e.g., 'and@starts'), but the given filter was '%s'.",
				filterWithMetadata));
		}

		ComplexFilterType condition = ComplexFilterType.fromId(split[0]);
		String action = split[1];

		// The new condition is only returned here; it becomes open when it is passed to
		// tryAddAndGet, which pushes it.
		if (action.equals("starts")) {

			switch (condition) {
				case OR:
					return new OrConditionFilter<DCRumDimensionData>();
				case AND:
					return new AndConditionFilter<DCRumDimensionData>();
			}

		} else if (action.equals("ends")) {

			// Only the innermost open condition may be closed, so "and@starts", "or@starts",
			// "and@ends" fails because the innermost one is the OR.
			switch (condition) {
				case AND:
					if (openConditions.isEmpty()) {
						throw new IllegalArgumentException(
							"You must start an 'and' condition using 'co:and@starts' before you can end it");
					}
					String lastTypeId = openConditions.peekLast().getTypeId();
					if (!ComplexFilterType.AND.getId().equals(lastTypeId)) {
						resetAndFail(TextUtils.merge(
							"You must firstly end the ''{0}'' condition, before you can end the the ''and'' condition", lastTypeId));
					}
					break;
				case OR:
					if (openConditions.isEmpty()) {
						throw new IllegalArgumentException(
							"You must start an 'or' condition using 'co:or@starts' before you can end it");
					}
					lastTypeId = openConditions.peekLast().getTypeId();
					if (!ComplexFilterType.OR.getId().equals(lastTypeId)) {
						resetAndFail(TextUtils.merge(
							"You must firstly end the ''{0}'' condition, before you can end the the ''or'' condition", lastTypeId));
					}
					break;
			}

			// An end marker removes the innermost condition and produces no criterion, hence the
			// null result.
			openConditions.pollLast();
			return null;

		}

		// Reached for any action other than "starts" or "ends", and for a "starts" whose condition
		// matched neither case.
		reset();
		throw new IllegalArgumentException(TextUtils.merge("The given filter condition ''{0}'' is not allowed", filterWithMetadata));
	}

	/**
	 * Clearing first keeps a failed parse from leaving stale open conditions that would swallow
	 * the next filter sequence.
	 */
	private void resetAndFail(String errorMessage) {
		reset();
		throw new IllegalArgumentException(errorMessage);
	}

	void reset() {
		openConditions.clear();
	}

	public boolean isActive() {
		return !openConditions.isEmpty();
	}

	/**
	 * Null passes through as null, and criteria that are not DC-RUM meta-info criteria are
	 * returned untouched. For example, pushing AND, then x, then OR gives AND each time, with x
	 * and OR both inside AND and OR now innermost.
	 */
	public AbstractFilterCriterion tryAddAndGet(AbstractFilterCriterion filterCriterion) {
		if (filterCriterion == null) {
			return null;
		}
		if (!(filterCriterion instanceof AbstractDCRumMetaInfoFilterCriterion)) {
			return filterCriterion;
		}

		if (isActive()) {
			// Nesting happens before the push, so a new condition is added to its parent rather
			// than to itself.
			addToLastCondition((AbstractDCRumMetaInfoFilterCriterion<DCRumDimensionData>) filterCriterion);
		}
		if (filterCriterion.getFilterType() == FilterType.COMPLEX) {
			pushCondition((ComplexConditionFilter<DCRumDimensionData>) filterCriterion);
		}

		// While any condition is open, the caller gets the outermost one, which carries the whole
		// tree.
		return openConditions.isEmpty() ? filterCriterion : openConditions.peekFirst();
	}

	private void addToLastCondition(AbstractDCRumMetaInfoFilterCriterion<DCRumDimensionData> filterCriterion) {
		openConditions.peekLast().addFilter(filterCriterion);
	}

	private boolean pushCondition(AbstractDCRumMetaInfoFilterCriterion<DCRumDimensionData> filterCriterion) {
		return openConditions.add((ComplexConditionFilter<DCRumDimensionData>) filterCriterion);
	}

	/**
	 * Requires at least one open condition, since the innermost one's filters are copied.
	 */
	public Set<AbstractFilterCriterion> getFiltersAsSet() {
		return new HashSet<AbstractFilterCriterion>(openConditions.peekLast().getFilters());
	}

	/**
	 * The failure message lists the open type ids from outermost to innermost, and the deque is
	 * cleared before throwing.
	 */
	public void validateAllConditionsClosed() {
		if (openConditions.isEmpty()) {
			return;
		}

		List<String> conditionNames = New.ArrayList(openConditions.size());
		for (ComplexConditionFilter<DCRumDimensionData> dcRumDimensionDataComplexConditionFilter : openConditions) {
			conditionNames.add(dcRumDimensionDataComplexConditionFilter.getTypeId());
		}

		resetAndFail(TextUtils.merge("Following complex filters had not been correctly ended: ''{0}''.", conditionNames));
	}

	/**
	 * Returns the live deque, so changes made by the caller affect this handler.
	 */
	Collection<ComplexConditionFilter<DCRumDimensionData>> getConditions() {
		return openConditions;
	}

	/**
	 * Null-object variant: it yields no criterion for markers, is never active, passes criteria
	 * through and reports no filters or unclosed conditions.
	 */
	private static class NullComplexConditionFilterHandler extends ComplexConditionFilterHandler {

		@Override
		public AbstractFilterCriterion createFilterCriterionForFilterString(String filterWithMetadata, String filterWithoutMetadata,
			Set<AbstractFilterCriterion> existingFilters) {
			return null;
		}

		@Override
		public boolean isActive() {
			return false;
		}

		@Override
		public AbstractFilterCriterion tryAddAndGet(AbstractFilterCriterion filterCriterion) {
			return filterCriterion;
		}

		@Override
		public Set<AbstractFilterCriterion> getFiltersAsSet() {
			return Collections.emptySet();
		}

		@Override
		public void validateAllConditionsClosed() {
		}
	}
}
