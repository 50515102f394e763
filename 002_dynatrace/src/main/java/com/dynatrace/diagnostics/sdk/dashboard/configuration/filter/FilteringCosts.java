package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** Orders filters by their cost and adds costs up. */
public final class FilteringCosts {

	/** The cost of matching a text at its start, the cheapest text match. */
	public static final int COST_STARTS = 2;
	public static final int COST_ENDS = 3;
	public static final int COST_CONTAINS = 5;
	/** The cost of matching a regular expression, the dearest text match. */
	public static final int COST_MATCHES = 10;

	private static final Comparator<FilteringCostAware> BY_COST = new Comparator<FilteringCostAware>() {
		@Override
		public int compare(FilteringCostAware a, FilteringCostAware b) {
			return Integer.compare(cost(a), cost(b));
		}
	};

	private FilteringCosts() {
	}

	private static int cost(FilteringCostAware item) {
		return item == null ? 0 : Math.max(0, item.getFilteringCost());
	}

	/**
	 * A new list of the items, cheapest first; items of the same cost keep their order (the sort
	 * is stable). Null gives an empty list.
	 */
	public static <T extends FilteringCostAware> List<T> sortAccordingToCost(Collection<? extends T> items) {
		List<T> sorted = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
		sorted.sort(BY_COST);
		return sorted;
	}

	/** The sum of the costs of the items (no more than {@link Integer#MAX_VALUE}); 0 for none. */
	public static int getCumulativeFilteringCost(Collection<? extends FilteringCostAware> items) {
		if (items == null) {
			return 0;
		}
		long sum = 0;
		for (FilteringCostAware item : items) {
			sum += cost(item);
		}
		return (int) Math.min(Integer.MAX_VALUE, sum);
	}
}
