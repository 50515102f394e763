/*
 * Extends the pull-based session event provider so that each start, end, sub-path and node event
 * carries data resolved through a NewPathAnalyzerDataRequirement. The base class still decides
 * which pull events are filtered out and calls these overrides only for the ones that pass. Each
 * override resolves data for its path or node from the same session pull and wraps it in a
 * resolved event. The requirement can also cut reading short: after a pure path or sub path
 * starts, the rest of it is skipped when the requirement declines its sub paths or nodes.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedEndPurepathEvent;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedEndSubpathEvent;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedNodeEvent;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedPathSessionEvent;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedStartPurepathEvent;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedStartSubpathEvent;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;

/**
 * Pull based {@link PathSessionEventProvider} returning resolved path session events.<br>
 * This {@link PathSessionEventProvider} implementation uses the session reading API
 * (SessionPullInterface) to get all path session events.<br> See {@link #next() next} for more details.
 */
public class SessionPullBasedPathResolvedSessionEventProvider
        extends SessionPullBasedPathSessionEventProvider {

    /**
     * @param cancelableState
     *            Used to jump out of the session when canceled and keep the behavior when stopping. (returning
     *            end_session events and stop).
     * @param appliedPathAnalysisRate
     *            The currently applied path analysis rate.<br>
     */
    public SessionPullBasedPathResolvedSessionEventProvider(SessionPullInterface sessionPull,
            DefaultExecPathSelector execPathSelector, NewPathAnalyzerDataRequirement dataRequirement,
            CancelableState cancelableState, int appliedPathAnalysisRate) {
        // The typed requirement is stored by the base class as its general requirement and read
        // back through getPathDataRequirement.
        super(sessionPull, execPathSelector, dataRequirement, cancelableState, appliedPathAnalysisRate);
    }

    @Override
    protected ResolvedPathSessionEvent onStartPurePath(RootExecPathInterface repi)
            throws IOException {
        // Data is resolved before any skip, so the start event carries its data even when the rest
        // of the pure path is then skipped; the pull is cast to SessionBasedPurePathDataProvider
        // for this resolve overload.
        ResolvedStartPurepathEvent startSessionEvent = new ResolvedStartPurepathEvent(repi,
                getPathDataRequirement().resolve(repi, (SessionBasedPurePathDataProvider) pull()));

        // Skipping only affects the pull; the start event built above is still returned to the
        // consumer.
        if (!getPathDataRequirement().passSubPaths(repi, pull())) {
            pull().skipRemainingPurePath();
        }

        return startSessionEvent;
    }

    @Override
    protected ResolvedPathSessionEvent onEndPurePath(RootExecPathInterface repi)
            throws IOException {
        // The end event resolves data again, from the pull's state at the end of the path.
        return new ResolvedEndPurepathEvent(repi, getPathDataRequirement().resolve(repi, (SessionBasedPurePathDataProvider) pull()));
    }

    @Override
    protected ResolvedPathSessionEvent onStartSubPath(ExecPathInterface epi,
            ExecPathNodeInterface epni, boolean isLinkedPath) throws IOException {
        // The third argument holds whatever flag the base class passes, which is its
        // excluded-by-filter flag. Nodes of this sub path are skipped when the requirement
        // declines them, but the start event is still returned.
        if (!getPathDataRequirement().passNodes(epi, pull(), isLinkedPath)) {
            pull().skipRemainingExecPath();
        }

        return new ResolvedStartSubpathEvent(epi, epni,
                getPathDataRequirement().resolve(epi, pull()), isLinkedPath);
    }

    @Override
    protected ResolvedPathSessionEvent onEndSubPath(ExecPathInterface epi,
            ExecPathNodeInterface epni) throws IOException {
        return new ResolvedEndSubpathEvent(epi, epni, getPathDataRequirement().resolve(epi, pull()));
    }

    @Override
    protected ResolvedPathSessionEvent onNode(ExecPathNodeInterface execPathNode)
            throws IOException {
        return new ResolvedNodeEvent(execPathNode, getPathDataRequirement().resolve(execPathNode, pull()));
    }

	/**
	 * The cast holds because the constructor accepts only a NewPathAnalyzerDataRequirement.
	 */
	private NewPathAnalyzerDataRequirement getPathDataRequirement() {
		return (NewPathAnalyzerDataRequirement) this.dataRequirement;
	}
}
