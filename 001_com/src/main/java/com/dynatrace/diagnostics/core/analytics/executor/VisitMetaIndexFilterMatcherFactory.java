/*
 * Contract for one kind of visit filter. create returns a matcher for the criteria it supports in
 * a filter config, or null when none apply. getExpense ranks the factory so cheaper ones run first
 * and decides whether it receives the session reader.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import javax.annotation.Nullable;

public interface VisitMetaIndexFilterMatcherFactory {

	/**
	 * Declaration order is the cost order used for sorting, so a new constant must be placed by
	 * its cost.
	 */
	public enum Expense {
		REQUIRE_NOTHING,
		REQUIRE_LOADING_SIMPLE,
		REQUIRE_LOADING_EXTENDED
	}

	@Nullable
	MatchEntryInterface<VisitMetadataProvider> create(FilterConfigInterface fci, PurePathSessionReaderInterface ppsri);

	Expense getExpense();

}
