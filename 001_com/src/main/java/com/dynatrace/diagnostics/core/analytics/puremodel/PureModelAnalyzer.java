/*
 * Builds a tier-to-tier call model from PurePaths. The base class delivers path start, node,
 * sub-path and path end events, which are forwarded to a CompoundTierDetector created in
 * initialize. The detector reports each detected edge back through onEdge. Edges of the current
 * path are first merged in a per-transaction collector. At path end they move into the aggregating
 * collector, and the per-transaction collector is reset. Results are read from the aggregating
 * collector, optionally truncated to the record limit, and combined across results by a merge
 * strategy built with the same aggregation threshold.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.analytics.NewAbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.W3CResourceMatchingHelper;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.CollectionProvider;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.CompoundTierDetector;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.DelegatingTierDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.EdgeDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRuleEvaluator;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.google.common.collect.FluentIterable;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

public class PureModelAnalyzer extends NewAbstractPurePathBasedAnalyzer
						implements EdgeDetectionHandler {

	/**
	 * Null until initialize runs, so initialize must precede any path event.
	 */
	protected CompoundTierDetector detector;
	/**
	 * Shared by the detector and the aggregating collector, so detected keys and aggregate keys go
	 * through one interning cache.
	 */
	private final TierKeyFactory tierKeyFactory = new CachingTierKeyFactory();
	/**
	 * This one value feeds both the collector and the merge strategy, so types collapse at the
	 * same count within a result and when results are merged.
	 */
	private final IntegerDebugProperty aggregationThreshold =
			DebugFlagUtils.getIntegerProperty(
					"com.dynatrace.diagnostics.core.analytics.puremodel.aggregationThreshold", 500, 1, Integer.MAX_VALUE);
	private final PureModelAnalyzerRecordCollector recordCollector =
			new AggregatingPureModelAnalyzerRecordCollector(
					tierKeyFactory, aggregationThreshold.getValue());
	/**
	 * Holds only the edges of the path being analyzed; it is handed on and reset at each path end.
	 */
	private final TransactionalPureModelAnalyzerRecordCollector transactionalCollector =
			new TransactionalPureModelAnalyzerRecordCollector();
	
	public PureModelAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
	}

	@Override
	protected void initialize(SessionConfigProvider sessionConfigProvider) throws IOException {
		detector = new CompoundTierDetector(
				new W3CResourceMatchingHelper(
						sessionConfigProvider.getApplicationConfig().getUEMConfig().getUEMDomainConfig()),
						new CustomTierRuleEvaluator(
								sessionConfigProvider.getApplicationConfig().getCustomTierConfig().getRules()),
								this, new DelegatingTierDetectionHandler(), tierKeyFactory);
	}

	@Override
	public NewPathAnalyzerDataRequirement getPathDataRequirement() {
		return new PureModelAnalyzerPathDataRequirement();
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		Collection<PureModelAnalyzerRecord> records = recordCollector.getRecords();
		
		// Missing parameters or a limit of zero or less return all records. Otherwise the first N
		// records are copied in the HashMap's iteration order, which is not defined.
		if (getAnalyzerParameters() != null && getAnalyzerParameters().getRecordLimit() > 0 ) {
			return FluentIterable.from(records).limit(getAnalyzerParameters().getRecordLimit()).toList();
		} else {
			return records;
		}
	}
	
	@Override
	public int getCurrentNumberOfResultRecords() {
		return recordCollector.getNumberOfRecords();
	}
	
	@Override
	public MergeStrategy<? extends CollectionProvider<?>, ? extends AnalyzerResultRecordInterface, ? extends AnalyzerResultDescriptionInterface> getMergeStrategy() {
		return new PureModelAnalyzerRecordMergeStrategy(aggregationThreshold.getValue());
	}

	@Override
	protected void analyzeExecPathStart(RootExecPathInterface repi,
			ResolvedSessionBasedPurePathDataProvider sp) {
		detector.analyzeExecPathStart(repi);
	}

	@Override
	protected void analyzeExecPathEnd(RootExecPathInterface repi,
			ResolvedSessionBasedPurePathDataProvider sp) {
		detector.analyzeExecPathEnd(repi);
		// The detector must finish the path first, so its last edges reach the per-transaction
		// collector before they are handed on. The reset comes after, so the next path starts
		// empty.
		recordCollector.collectEdges(transactionalCollector.getRecords());
		transactionalCollector.reset();
	}

	@Override
	protected void analyzeExecPathNode(ExecPathNodeInterface epni,
			ResolvedSessionBasedNodeDataProvider sp) {
		detector.analyzeExecPathNode(epni);
	}

	@Override
	protected void analyzeSubPathStart(ExecPathInterface epi,
			ExecPathNodeInterface epni, ResolvedSessionBasedNodeDataProvider sp,
			boolean evaluateThisRound) {
		detector.analyzeSubPathStart(epi);
	}

	@Override
	protected void analyzeSubPathEnd(ExecPathInterface epi,
			ExecPathNodeInterface epni, ResolvedSessionBasedNodeDataProvider sp) {
		detector.analyzeSubPathEnd(epi);
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return Arrays.asList(new AbstractFilterCriterion[] {
				new EndUserPathMetaInfoFilterCriterion(true, true),
				new PathWithoutUplinkFilterCriterion()
		});
	}

	@Override
	public void onEdge(Tier source, Tier target) {
		PureModelAnalyzerRecord record =
				PureModelAnalyzerRecordHelper.createRecordFromTiers(source, target);
		// Each edge occurrence counts as one transaction, failed when the target tier has an
		// error. Aggregated targets later turn these counts into -1.
		record.setTransactionCount(1);
		record.setFailedTransactionCount(target.hasError() ? 1 : 0);
		transactionalCollector.collectEdge(record);
	}
}
