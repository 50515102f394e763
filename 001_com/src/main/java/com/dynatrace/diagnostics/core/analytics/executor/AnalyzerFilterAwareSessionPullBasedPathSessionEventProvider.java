/*
 * Extends the session pull event provider so that a filter analyzer judges each PurePath when it
 * starts. A path is dropped in two steps. First, if the filter analyzer's data requirement applies
 * sub path filters to the root path, the entry path must match the filter selector's sub path
 * criteria. Then the filter analyzer is shown the path start and must report a match. A dropped
 * path is skipped on the pull and yields a no-op event; only passing paths go on to the inherited
 * handling.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PurePathBasedFilterAnalyzer;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * {@link SessionPullBasedPathSessionEventProvider} that lets a filter analyzer judge each PurePath
 * at its start: a PurePath the filter analyzer does not match, or whose entry path fails the
 * filter analyzer's own sub path criteria, is skipped whole and never reaches the analyzer.
 */
public class AnalyzerFilterAwareSessionPullBasedPathSessionEventProvider extends SessionPullBasedPathSessionEventProvider {

	private final PurePathBasedFilterAnalyzer filterAnalyzer;
	private final DefaultExecPathSelector filterSelector;

	public AnalyzerFilterAwareSessionPullBasedPathSessionEventProvider(@Nonnull SessionPullInterface sessionPull,
			@Nonnull DefaultExecPathSelector execPathSelector, @Nonnull PathAnalyzerDataRequirement dataRequirement,
			@Nonnull PurePathBasedFilterAnalyzer filterAnalyzer, @Nonnull DefaultExecPathSelector filterSelector,
			@Nonnull CancelableState cancelableState, int appliedPathAnalysisRate) {
		super(sessionPull, execPathSelector, dataRequirement, cancelableState, appliedPathAnalysisRate);
		this.filterAnalyzer = Objects.requireNonNull(filterAnalyzer);
		this.filterSelector = Objects.requireNonNull(filterSelector);
	}

	@Override
	protected PathSessionEvent onStartPurePath(RootExecPathInterface path) throws IOException {
		if (filterAnalyzer.getPathDataRequirement().applySubPathFiltersToRootPath()
				&& !filterSelector.getFilterCriteria().subPathCriteriaMatch(path.getEntryPath())) {
			// Skipping on the pull before returning keeps the rest of this PurePath from being
			// read.
			pull().skipPurePath();
			return NoopEvent.instance();
		}
		// The filter analyzer reads from the same pull, so it sees the path start before the
		// provider decides.
		filterAnalyzer.callAnalyzeExecPathStart(path, pull());
		if (!filterAnalyzer.lastItemMatched()) {
			pull().skipPurePath();
			return NoopEvent.instance();
		}
		return super.onStartPurePath(path);
	}
}
