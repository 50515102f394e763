/*
 * Turns the low-level events of a session pull into PathSessionEvents, one per call: next checks
 * the ended and cancel state, pulls one raw event and dispatches it to a handler for that event
 * kind. Final handlers apply the selector's filter criteria and the data requirement, skip or drop
 * paths, sub paths and nodes that fail them, and pass the rest to overridable factory methods that
 * build the event. Subclasses can therefore change the event type without changing the filtering.
 * Dropped items come back as a NoopEvent, which keeps null reserved for the end of the session.
 * The ended flag, set by the end-session handler, makes every later call return null.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Pull based {@link PathSessionEventProvider}.<br>
 * This {@link PathSessionEventProvider} implementation uses the session reading API
 * (SessionPullInterface) to get all path session events.<br> See {@link #next() next} for more details.
 */
public class SessionPullBasedPathSessionEventProvider
        implements PathSessionEventProvider {

    private final SessionPullInterface sessionPull;
    protected final PathAnalyzerDataRequirement dataRequirement;
    private final CancelableState cancelableState;
    /**
     * Set once the end-session event has been produced; from then on next returns null.
     */
    private boolean ended = false;

    /**
     * Passed unchanged to the start-session event.
     */
    protected final int appliedPathAnalysisRate;
    protected final DefaultExecPathSelector execPathSelector;

    /**
     * Each reference argument is checked here, so a null fails with NullPointerException at
     * construction rather than on the first pull.
     */
    @SuppressWarnings("deprecation")
	public SessionPullBasedPathSessionEventProvider(//
            @Nonnull SessionPullInterface sessionPull, //
            @Nonnull DefaultExecPathSelector execPathSelector, //
            @Nonnull PathAnalyzerDataRequirement dataRequirement,
            @Nonnull CancelableState cancelableState, int appliedPathAnalysisRate) {
        this.execPathSelector = Objects.requireNonNull(execPathSelector);
        this.appliedPathAnalysisRate = appliedPathAnalysisRate;
        this.sessionPull = Objects.requireNonNull(sessionPull);
        this.dataRequirement = Objects.requireNonNull(dataRequirement);
        this.cancelableState = Objects.requireNonNull(cancelableState);
    }

    /**
     * Gives subclasses the same pull instance that events are read from.
     */
    protected final SessionPullInterface pull() {
        return sessionPull;
    }

    /**
     * Computes and returns the next {@link PathSessionEvent} by {@link SessionPullInterface#nextEvent() pulling}
     * events from the underlying
     * {@link SessionPullInterface}.<br>
     * Additional information for a single {@link PathSessionEvent} can be consumed from the event or
     * from the
     * underlying {@link SessionPullInterface} by casting the {@link PathSessionEvent} to
     * {@link AbstractPathSessionEvent} or
     * invoking the correspondent method
     * 
     * @return {@link PathSessionEvent} chained to the one previously returned or created by the start-session event.
     *         Returns <code>null</code> when the session end is reached.
     */
    @Override
    public PathSessionEvent next() throws PathSessionEventProviderException {
        // After the end-session event, further calls return null without touching the pull.
        if (ended) {
            return null;
        }

        // On cancel no further raw events are read; an end-session event is produced instead, and
        // the next call returns null.
        if (cancelableState.isCanceled()) {
            return onEndSesion();
        }
        try {
            return dispatchEvent(sessionPull.nextEvent());
        } catch (IOException e) {
            // Read failures reach the caller wrapped as PathSessionEventProviderException.
            throw new PathSessionEventProviderException(e);

        }
    }

    private PathSessionEvent dispatchEvent(SessionPullInterface.SessionEvent nextEvent) throws IOException {
		// Each raw event maps to one handler; a handler that filters something out still returns a
		// non-null NoopEvent.
		switch (nextEvent) {
		case END_SESSION:
		    return onEndSesion();
		case START_SESSION:
		    return onStartSession();
		case START_PATH:
		    return onStartPurePath();
		case END_PATH:
		    return onEndPurePath();
		case NODE:
		    return onNode();
		case LINKED_PATH:
		    return onLinkedPath();
		case START_SUB_PATH:
		    return onStartSubPath();
		case END_SUB_PATH:
		    return onEndSubPath();

		case SKIP://Skip the event. Do nothing.
		    return NoopEvent.instance();

		default:
		    // Unknown kinds trip this assertion when assertions are enabled, and otherwise are
		    // ignored like SKIP.
		    assert false : "unhandled event " + nextEvent;
		    return NoopEvent.instance();
		}
	}

    /**
     * <b>Note:</b> The behavior when `followLinkedPaths()` is false is to skip the
     * LINKED_PATH completely.
     */
    protected PathSessionEvent onLinkedPath() {
        return onLinkedPath(dataRequirement);
    }

    protected PathSessionEvent onLinkedPath(PathAnalyzerDataRequirement dataRequirement) {
        // Following needs no call, because the pull itself goes on to deliver the linked path's
        // events.
        if (dataRequirement.followLinkedPaths()) {
            // implicitly start reading the linked path
            return NoopEvent.instance();
        } else {
            // Otherwise the whole linked path is skipped on the pull.
            sessionPull.skipLinkedPurePath();
        }
        return NoopEvent.instance();
    }

    protected final PathSessionEvent onStartSubPath(
            DefaultExecPathSelector execPathSelector,
            PathAnalyzerDataRequirement dataRequirement, SessionPullInterface sessionPull)
                    throws IOException {

        ExecPathInterface execPath = sessionPull.getSubPath();

        // Inactive sub paths are skipped on the pull before any filter is evaluated.
        if (execPath.isInactive()) {
            sessionPull.skipExecPath();
            return NoopEvent.instance();
        }

        boolean isExcluded = !execPathSelector.getFilterCriteria()
                .subPathCriteriaMatch(execPath);

        // Excluded sub paths are skipped unless the requirement needs excluded nodes; in that case
        // they are emitted with the excluded flag set.
        if (!dataRequirement.requiresExcludedNodes() && isExcluded) {
            sessionPull.skipExecPath();
            return NoopEvent.instance();
        }

        // The link node is the node in the parent path that leads into this sub path.
        return onStartSubPath(execPath,sessionPull.getSubPathLinkNode(),isExcluded);
    }

    protected PathSessionEvent onStartSubPath()
            throws IOException {
        // Overridable entry point that uses the instance's own selector, requirement and pull.
        return onStartSubPath(
                execPathSelector, dataRequirement, sessionPull);
    }

    protected PathSessionEvent onStartSubPath(ExecPathInterface epi, ExecPathNodeInterface leadingExecPathNode,
            boolean isExcluded) throws IOException {
        // Default event factory; subclasses override it to return other event types.
        return new StartSubPathEvent(epi, leadingExecPathNode, sessionPull, isExcluded);
    }

    protected final PathSessionEvent onStartPurePath(
            DefaultExecPathSelector execPathSelector,
            PathAnalyzerDataRequirement dataRequirement, SessionPullInterface sessionPull)
                    throws IOException {
        RootExecPathInterface path = sessionPull.getExecPath();
        // When the requirement asks for it, the root's entry path must pass the sub-path criteria,
        // or the whole pure path is skipped before any event for it is produced.
        if (dataRequirement.applySubPathFiltersToRootPath()) {
            ExecPathInterface subPath = path.getEntryPath();

            if (!execPathSelector.getFilterCriteria().subPathCriteriaMatch(subPath)) {
                sessionPull.skipPurePath();
                return NoopEvent.instance();
            }
        }
        return onStartPurePath(path);
    }

    protected PathSessionEvent onStartPurePath(RootExecPathInterface path) throws IOException {
        return new StartPurePathEvent(path, sessionPull);
    }

    protected PathSessionEvent onStartPurePath()
            throws IOException {
        return onStartPurePath(
                execPathSelector, dataRequirement, sessionPull);
    }

    protected PathSessionEvent onEndPurePath() throws IOException {
        // End handlers apply no filter; they read the current path from the pull and build the
        // event.
        return onEndPurePath(sessionPull.getExecPath());
    }

    protected PathSessionEvent onEndPurePath(RootExecPathInterface path) throws IOException {
        return new EndPurePathEvent(path, sessionPull);
    }

    protected PathSessionEvent onEndSubPath()
            throws SerializationException, IOException {

        ExecPathInterface path = sessionPull.getSubPath();
        ExecPathNodeInterface leadingNode = sessionPull.getSubPathLinkNode();
        return onEndSubPath(path, leadingNode);
    }

    protected PathSessionEvent onEndSubPath(ExecPathInterface path, ExecPathNodeInterface leadingNode)
            throws IOException {
        return new EndSubPathEvent(path, leadingNode, sessionPull);
    }

    protected PathSessionEvent onStartSession() {
        return new StartSessionEvent(appliedPathAnalysisRate);
    }

    protected final PathSessionEvent onNode(DefaultExecPathSelector execPathSelector,
            PathAnalyzerDataRequirement dataRequirement, SessionPullInterface sessionPull) throws IOException {

        ExecPathNodeInterface execPathNode = sessionPull.getExecPathNode();
        // Link nodes are dropped unless the requirement needs excluded nodes or always wants link
        // nodes.
        if (!dataRequirement.requiresExcludedNodes() && !dataRequirement.alwaysPassLinkNodes()) {
            if (execPathNode.isLinkNode()) {
                // The node is only not emitted; unlike paths, nothing is skipped on the pull.
                return NoopEvent.instance();
            }
        }

        // Nodes that fail the node criteria are dropped the same way.
        if (false == execPathSelector.getFilterCriteria().nodeCriteriaMatch(execPathNode)) {
            return NoopEvent.instance();
        }
        return onNode(execPathNode);
    }

    protected  PathSessionEvent onNode(ExecPathNodeInterface execPathNode) throws IOException {
        return new NodeEvent(execPathNode, sessionPull);
    }

    protected PathSessionEvent onNode()
            throws IOException {
        return onNode(execPathSelector, dataRequirement, sessionPull);
    }

    protected PathSessionEvent onEndSesion() {
        // The flag is set before returning, so the event returned here is the last non-null one.
        ended = true;
        return new EndSessionEvent();
    }


    @Override
    public long getCurrentMaxPurePathEndDate() {
        // Date, statistics and concurrency queries go straight to the pull.
        return sessionPull.getCurrentMaxPurePathEndDate();
    }

    @Override
    public long getCurrentMinPurePathEndDate() { return sessionPull.getCurrentMinPurePathEndDate(); }

    @Override
    @Deprecated
    public boolean isCurrentlyReadingFromDisk() {
        return sessionPull.isCurrentlyReadingFromDisk();
    }

    @Override
    public void printReadStatistics() {
        sessionPull.printReadStatistics();
    }

    @Override
    public int getMaxConcurrentSessions() {
        return sessionPull.getMaxConcurrentSessions();
    }
}
