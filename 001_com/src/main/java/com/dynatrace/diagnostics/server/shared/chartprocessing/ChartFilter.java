/*
 * Applies the agent, host, application and transaction filter criteria of a dashboard filter
 * config to chart series, with one filter object per criterion kind. applyFilters hands each
 * filter the criterion of its own type from the config, and the calls run in a fixed order on the
 * same series collection. The matches methods check a single measure against one criterion. They
 * pass null for the arguments that the filter in question does not take from the caller.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.SystemProfileProvider;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponentIdProvider;
import com.dynatrace.diagnostics.infrastructure.InfrastructureProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationFilterCriterion;
import com.dynatrace.diagnostics.server.interfaces.AgentGroupProviderInterface;
import com.dynatrace.diagnostics.server.interfaces.LightweightMeasureProvider;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Filters a list of chart series by a list of chart filters.
 */
class ChartFilter {
	/**
	 * The application filter needs no provider, so it is built inline. The others are built in the
	 * constructor from the given providers.
	 */
	private final ChartApplicationFilter applicationFilter = new ChartApplicationFilter();
	private final ChartAgentFilter agentFilter;
	private final ChartHostFilter hostFilter;
	private final TransactionFilter transactionFilter;

	ChartFilter(SystemProfileProvider systemProfileProvider, InfrastructureProvider infrastructureProvider, LightweightMeasureProvider lightweightMeasureProvider,
	            AgentGroupProviderInterface agentGroupProvider) {

		agentFilter = new ChartAgentFilter(agentGroupProvider, lightweightMeasureProvider);
		hostFilter = new ChartHostFilter(infrastructureProvider);
		transactionFilter = new TransactionFilter(systemProfileProvider);
	}

	<T> void applyFilters(@Nullable GenericFilterConfig filterConfig, Map<LightweightUniqueMeasureIdentifier, UniqueMeasureIdentifierInterface> keySourceNames,
                       Collection<ChartSeries<T>> series)
	{
		// A null config leaves the series untouched.
		if (filterConfig == null) {
			return;
		}

		// The order here is fixed: agent, host, application, then transaction, all working on the
		// same collection.
		agentFilter.filterSeries(filterConfig.getCriterion(AgentFilterCriterion.class), keySourceNames, series);
		hostFilter.filterSeries(filterConfig.getCriterion(HostFilterCriterion.class), keySourceNames, series);
		applicationFilter.filterSeries(filterConfig.getCriterion(ApplicationFilterCriterion.class), keySourceNames, series);
		transactionFilter.filterSeries(filterConfig.getCriterion(TransactionMetaInfoFilterCriterion.class), keySourceNames, series);
	}

	<T> void filterHosts(Collection<ChartSeries<T>> series, HostFilterCriterion criterion) {
		// No identifier-to-source map is passed here, unlike in applyFilters.
		hostFilter.filterSeries(criterion, null, series);
	}

	/**
	 * Host matching is the only single-measure check that takes a host matcher from the caller.
	 */
	boolean matchesHost(LightweightUniqueMeasureIdentifier umi, HostFilterCriterion hostFilterCriterion, InfrastructureComponentIdProvider hostMatcher) {
		return hostFilter.matchesMeasure(umi, hostFilterCriterion, hostMatcher, null);
	}

	boolean matchesApplication(LightweightUniqueMeasureIdentifier umi, ApplicationFilterCriterion applicationFilterCriterion) {
		return applicationFilter.matchesMeasure(umi, applicationFilterCriterion, null, null);
	}

	boolean matchesAgent(LightweightUniqueMeasureIdentifier umi, AgentFilterCriterion agentFilterCriterion) {
		return agentFilter.matchesMeasure(umi, agentFilterCriterion, null, null);
	}

	/**
	 * Transaction matching is the only check that uses the selected key measure.
	 */
	boolean matchesTransaction(LightweightUniqueMeasureIdentifier umi, MeasureReference<?> selectedKeyMeasure, TransactionMetaInfoFilterCriterion transactionMetaInfoFilterCriterion) {
		return transactionFilter.matchesMeasure(umi, transactionMetaInfoFilterCriterion, null, selectedKeyMeasure);
	}
}
