/*
 * Groups the resolved events of each pure path into a DefaultPathSessionEvents and hands every
 * finished group to a PathSessionEventsHandler. It reuses the parent's pull loop but replaces the
 * event provider with the nested builder. The parent's per-event handler is a
 * PathSessionEventHandlerAdapter, so the grouped collections are what reach the events handler.
 * The builder keeps one open collection at a time: the start of a pure path opens it, sub-path and
 * node events are appended, and the end event closes it, delivers it and clears it. Session start
 * and end events are not collected.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandlerAdapter;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEvent;
import com.dynatrace.diagnostics.core.analytics.executor.SessionPullBasedPathResolvedSessionEventProvider;
import com.dynatrace.diagnostics.core.analytics.executor.SessionPullBasedPathSessionEventProvider;
import com.dynatrace.diagnostics.core.analytics.executor.SessionPullPathCache;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.io.IOException;

public class NewFullyResolvingPathSessionEventsProvider extends FullyResolvingPathSessionEventsProvider {
    private final PathSessionEventsHandler eventsHandler;

    public NewFullyResolvingPathSessionEventsProvider(PurePathSessionReaderInterface ppsri,
            PathSessionEventsHandler handler, NewPathAnalyzerDataRequirement requirement, CancelableState state) {
        this(ppsri, handler, requirement, state, null);
    }

    public NewFullyResolvingPathSessionEventsProvider(PurePathSessionReaderInterface ppsri,
            PathSessionEventsHandler eventsHandler, NewPathAnalyzerDataRequirement requirement, CancelableState state,
                                                      SessionPullPathCache cache) {
        super(ppsri, new PathSessionEventHandlerAdapter(), requirement, state, cache);
        this.eventsHandler = eventsHandler;

    }

    @Override
    protected SessionPullBasedPathSessionEventProvider createEventProvider(DefaultExecPathSelector selector,
            SessionPullInterface spi) {
        // Always builds the grouping builder, with a thread count of 1 and this provider's events
        // handler.
        return new PathSessionEventsBuilder(spi, selector, requirement(), cancelable, 1, eventsHandler);
    }

    /**
     * The constructors accept only NewPathAnalyzerDataRequirement, and the parent stores it
     * unchanged, so this cast holds; a null requirement also passes it.
     */
    private NewPathAnalyzerDataRequirement requirement() {
        return (NewPathAnalyzerDataRequirement) this.dataRequirement;
    }

    private static final class PathSessionEventsBuilder extends SessionPullBasedPathResolvedSessionEventProvider {
        /**
         * Null between pure paths; it is non-null only while a path is being collected.
         */
        private DefaultPathSessionEvents pathSessionEvents = null;
        private PathSessionEventsHandler eventsHandler;

        private PathSessionEventsBuilder(SessionPullInterface spi, DefaultExecPathSelector selector,
                NewPathAnalyzerDataRequirement requirement, CancelableState state, int threadCount,
                PathSessionEventsHandler eventsHandler) {
            super(spi, selector, requirement, state, threadCount);
            this.eventsHandler = eventsHandler;
        }

        @Override
        protected ResolvedPathSessionEvent onStartPurePath(RootExecPathInterface repi) throws IOException {
            ResolvedPathSessionEvent event = super.onStartPurePath(repi);
            // Guards the call order: a new pure path must not start before the previous one ended,
            // or that path's collected events would be lost. The check is active only with
            // assertions enabled.
            assert pathSessionEvents == null;
            // Times come from the root path; the application name comes from
            // ApplicationNameBeautifier.
            pathSessionEvents = new DefaultPathSessionEvents(
                    repi.getPurePathStartTime(),
                    repi.getPurePathEndTime(),
                    ApplicationNameBeautifier.getApplicationName(repi));
            pathSessionEvents.add(event);
            return event;
        }

        @Override
        protected ResolvedPathSessionEvent onEndPurePath(RootExecPathInterface repi) throws IOException {
            ResolvedPathSessionEvent event = super.onEndPurePath(repi);
            pathSessionEvents.add(event);
            // The handler gets the whole collection including start and end; a path start, two
            // node events and the path end give a weight of 4.
            eventsHandler.handle(pathSessionEvents);
            // Clearing lets the next onStartPurePath assertion pass and detaches the delivered
            // collection so no later event is appended to it.
            pathSessionEvents = null;
            return event;
        }

        /**
         * Session boundaries pass through unchanged and are added to no collection.
         */
        @Override
        protected PathSessionEvent onStartSession() {
            return super.onStartSession();
        }

        @Override
        protected PathSessionEvent onEndSesion() {
            return super.onEndSesion();
        }

        @Override
        protected ResolvedPathSessionEvent onStartSubPath(ExecPathInterface epi, ExecPathNodeInterface epni,
                boolean linked) throws IOException {
            ResolvedPathSessionEvent event = super.onStartSubPath(epi, epni, linked);
            // Needs an open collection: before onStartPurePath or after onEndPurePath the field is
            // null and this throws NullPointerException; add also rejects a null event.
            pathSessionEvents.add(event);
            return event;
        }

        @Override
        protected ResolvedPathSessionEvent onEndSubPath(ExecPathInterface epi, ExecPathNodeInterface epni)
                throws IOException {
            ResolvedPathSessionEvent event = super.onEndSubPath(epi, epni);
            pathSessionEvents.add(event);
            return event;
        }

        @Override
        protected ResolvedPathSessionEvent onNode(ExecPathNodeInterface epni) throws IOException {
            ResolvedPathSessionEvent event = super.onNode(epni);
            pathSessionEvents.add(event);
            return event;
        }

    }

}
