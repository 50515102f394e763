/*
 * Runs the inherited multi-session analysis and also reports a stop once the transaction
 * splittings of all pending applications have warmed up. After each exec path start it asks the
 * TransactionSplitter to drop warmed-up applications from the pending set, and it stops when that
 * set is empty.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.dbagent.DbAgentSystemProfileProvider;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.modern.timeline.SimulatedTimeline;

import java.io.IOException;
import java.util.Set;
import java.util.logging.Logger;

public class TransactionSplittingMultiSessionAnalyzer extends AbstractMultiSessionAnalyzer {

	private static final Logger LOG = LoggerFactory.make();
	private Set<String> pendingApplications;

	/**
	 * @param pendingApplications applications whose transaction splittings still have to be warmed up
	 * @throws IOException
	 */
	public TransactionSplittingMultiSessionAnalyzer(
			MultiSessionProgressInfoWrapper mpiw,
			SystemIdAware systemIdProvider,
			TransactionSplitter transactionSplitter,
			Aggregator aggregator,
			Clearable aggregationClearable,
			LimitedTimeSeriesRecordProvider timeSeriesRecordProvider,
			SimulatedTimeline simulatedTimeline,
			Set<String> pendingApplications,
			DbAgentSystemProfileProvider systemProfileProvider
			)
			throws IOException {
		super(mpiw, systemIdProvider, transactionSplitter, aggregator,
				aggregationClearable, timeSeriesRecordProvider,
				simulatedTimeline, systemProfileProvider);
		this.pendingApplications = pendingApplications;
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface rep,
			SessionBasedPurePathDataProvider purePathDataProvider)
			throws IOException {
		// The || short-circuits, so once the parent signals its limit, the warmup check is skipped
		// for this path.
		boolean stopDueToLimit = super.analyzeExecPathStart(rep, purePathDataProvider);
		return stopDueToLimit || checkWarmupComplete();
	}

	private boolean checkWarmupComplete() {
		// This class never modifies pendingApplications itself; the emptiness test below depends
		// on this call, or another holder of the same set, shrinking it.
		Set<String> appsLeft = transactionSplitter.removeWarmedupApplications(systemIdProvider.getSystemId(), this.pendingApplications);
		// Logs only when the splitter returns a non-null set.
		if (appsLeft != null)
			LOG.info("Transaction splittings for applications warmed up: " + appsLeft + " - still waiting for: " + pendingApplications);
		return pendingApplications.isEmpty();
	}

}
