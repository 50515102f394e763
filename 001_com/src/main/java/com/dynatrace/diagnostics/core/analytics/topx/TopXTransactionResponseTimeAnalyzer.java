/*
 * Ranks transaction tag values by average response time. Each root exec path adds one record keyed
 * by its tag value, and the collector merges records with equal keys and reports the 30 with the
 * highest average. The merge strategy reuses the same factory, so merged results follow the same
 * limit.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import com.dynatrace.diagnostics.core.analytics.NewAbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.NewDefaultPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.CollectionProvider;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Collection;

public class TopXTransactionResponseTimeAnalyzer extends NewAbstractPurePathBasedAnalyzer {

	/**
	 * The number of records reported by getRecords; the default collector holds up to three times
	 * this many before it trims.
	 */
	private static final int defaultLimit = 30;

	private final TopXCollectorFactory<TopXRecord> collectorFactory = new DefaultTopXCollectorFactory(defaultLimit);
	/**
	 * Created once per analyzer, so the unlimited debug flag is read at construction and later
	 * changes to the flag don't affect this instance.
	 */
	private final TopXCollector<TopXRecord> collector = collectorFactory.createTopXCollector();

	public TopXTransactionResponseTimeAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
	}

	@Override
	public NewPathAnalyzerDataRequirement getPathDataRequirement() {
		// Declines nodes and sub-paths and reads nothing further, since only the root's tag and
		// response time are used.
		return new NewDefaultPathAnalyzerDataRequirement() {
			@Override
			public boolean passNodes(ExecPathInterface execPath, SessionBasedNodeDataProvider nodeDataProvider, boolean cumulativeAnalysisMode) throws IOException {
				return false;
			}

			@Override
			public boolean passSubPaths(RootExecPathInterface rootExecPath, SessionBasedPurePathDataProvider dataProvider) throws IOException {
				return false;
			}

			@Override
			public SessionReadingOptions getDeserializationOptions() {
				return SessionReadingOptions.readNothing();
			}
		};
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		return collector.getTopX();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		// Counts every record held, not only the reported top 30; with the default collector this
		// can reach 90.
		return collector.size();
	}

	@Override
	protected void analyzeExecPathStart(RootExecPathInterface rootExecPath, ResolvedSessionBasedPurePathDataProvider dataProvider) {
		// Each call adds a counter for a single response time; repeated tag values are merged into
		// the existing record.
		collector.collect(new TopXRecord(rootExecPath.getTagValue(), new StatCounter(rootExecPath.getPurePathResponseTime())));
	}

	@Override
	protected void analyzeExecPathEnd(RootExecPathInterface rootExecPath, ResolvedSessionBasedPurePathDataProvider dataProvider) {
		// nothing to do here
	}

	@Override
	public MergeStrategy<? extends CollectionProvider<?>, ? extends AnalyzerResultRecordInterface, ? extends AnalyzerResultDescriptionInterface> getMergeStrategy() {
		return new TopXResponseTimeRecordMergeStrategy(collectorFactory);
	}
}
