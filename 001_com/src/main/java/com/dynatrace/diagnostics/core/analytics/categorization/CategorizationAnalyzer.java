/*
 * Counts, for each path category tag position, how many root paths carry that tag. It reads only
 * the categorization attachment bitmask on each root path. analyzeExecPathStart expands a non-zero
 * bitmask into its set tag positions and bumps one CategorizationRecord per position in a map that
 * lives as long as the analyzer. getRecords exposes those map values, and
 * CategorizationMergeStrategy later sums records that share a position. Only the root path's
 * attachment is used, so the data requirement declines sub paths and nodes and reads nothing from
 * the session.
 */
package com.dynatrace.diagnostics.core.analytics.categorization;

import com.dynatrace.diagnostics.core.analytics.NewAbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.NewDefaultPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.CollectionProvider;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedSessionBasedPurePathDataProviderImpl;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.PathCategorizationAttachment;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.modern.FlagUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CategorizationAnalyzer extends NewAbstractPurePathBasedAnalyzer {

	/** Stores categories by tag position */
	private final Map<PathTagPosition, CategorizationRecord> recordsByPosition = new HashMap<>();

	public CategorizationAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);
	}

	@Override
	protected void analyzeExecPathStart(RootExecPathInterface execPath, ResolvedSessionBasedPurePathDataProvider pathDataProvider) {
		PathCategorizationAttachment attachment = execPath.getTransactionAttachment(PathCategorizationAttachment.class);
		if (attachment != null) {
			Long bitmask = attachment.getBitmask();
			// A zero bitmask sets no flag, so skipping it just avoids the loop over every tag
			// position.
			if (bitmask != 0L) { // skip when no categories are set
				recordBitmask(bitmask);
			}
		} else {
			// With assertions disabled, a missing attachment is passed over and the path adds to
			// no count.
			assert false : "Path categorization attachment should never be null";
		}
	}

	/**
	 * Tests every declared tag position against the bitmask, so a path tagged with two categories
	 * adds one to each of those two records and nothing to the others.
	 */
	private void recordBitmask(long bitmask) {
		for (PathTagPosition pathCategoryTag : PathTagPosition.values()) {
			if (FlagUtils.isFlagSet(bitmask, pathCategoryTag.getPositionInBitmask())) {
				recordPosition(pathCategoryTag);
			}
		}
	}

	/**
	 * A new record starts with a count of 1, so creating it counts the first hit and only later
	 * hits call increment; for example, three paths with the same tag leave that record at 3.
	 */
	private void recordPosition(PathTagPosition position) {
		CategorizationRecord record = recordsByPosition.get(position);
		if (record == null) {
			recordsByPosition.put(position, new CategorizationRecord(position));
		} else {
			record.increment();
		}
	}

	@Override
	public NewPathAnalyzerDataRequirement getPathDataRequirement() {
		// analyzeExecPathStart reads only the root path's attachment, so sub paths and nodes are
		// refused. The resolved provider carries just the product version and first node, with its
		// remaining inputs null.
		return new NewDefaultPathAnalyzerDataRequirement() {

			@Override
			public boolean passSubPaths(RootExecPathInterface rootExecPath, SessionBasedPurePathDataProvider execPathEvents) throws IOException {
				return false;
			}

			@Override
			public boolean passNodes(ExecPathInterface execPath, SessionBasedNodeDataProvider purePathNodeEvents, boolean hasSubPaths) throws IOException {
				return false;
			}

			@Override
			public SessionReadingOptions getDeserializationOptions() {
				return SessionReadingOptions.readNothing();
			}

			@Override
			public ResolvedSessionBasedPurePathDataProvider resolve(RootExecPathInterface execPath, SessionBasedPurePathDataProvider pathDataProvider) throws IOException {
				return new ResolvedSessionBasedPurePathDataProviderImpl(pathDataProvider.getProductVersion(), pathDataProvider.readFirstNode(),
														null, null, null, null, null);
			}

			@Override
			public ResolvedSessionBasedNodeDataProvider resolve(ExecPathInterface execPath, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
				return null;
			}

		};
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		// Returns the map's live values view rather than a copy, so paths analyzed later change
		// what a caller already holds.
		return recordsByPosition.values();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		// Equals the number of distinct tag positions seen so far, not the number of paths
		// analyzed.
		return recordsByPosition.size();
	}

	@Override
	public MergeStrategy<? extends CollectionProvider<?>, ? extends AnalyzerResultRecordInterface, ? extends AnalyzerResultDescriptionInterface> getMergeStrategy() {
		// The strategy has no fields, so a fresh one each call carries no state between merges.
		return new CategorizationMergeStrategy();
	}

}
