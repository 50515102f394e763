/*
 * A concrete multi-session analyzer that inherits all behavior from AbstractMultiSessionAnalyzer,
 * so paths are analyzed, the simulated timeline advanced and progress counted exactly as the base
 * does.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.dbagent.DbAgentSystemProfileProvider;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.modern.timeline.SimulatedTimeline;

import java.io.IOException;
import java.util.logging.Logger;

public class TimeSeriesAggregatingMultiSessionAnalyzer extends AbstractMultiSessionAnalyzer {

	private final static Logger logger = LoggerFactory.make();


	/**
	 * Forwards all eight collaborators unchanged to the base constructor, which declares
	 * IOException; the aggregator and record provider given here receive the produced measures.
	 */
	public TimeSeriesAggregatingMultiSessionAnalyzer(MultiSessionProgressInfoWrapper progressInfo,
													 SystemIdAware systemIdProvider,
													 TransactionSplitter transactionSplitter, Aggregator aggregator,
													 Clearable clearable, LimitedTimeSeriesRecordProvider recordProvider,
													 SimulatedTimeline timeline, DbAgentSystemProfileProvider profileProvider) throws IOException {
		super(progressInfo, systemIdProvider, transactionSplitter, aggregator, clearable, recordProvider, timeline, profileProvider);
	}

}
