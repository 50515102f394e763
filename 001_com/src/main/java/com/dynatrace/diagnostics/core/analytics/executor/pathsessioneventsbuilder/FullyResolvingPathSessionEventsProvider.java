/*
 * Runs a forward read over the session file and streams pure-path events to one handler instead of
 * running analyzers of its own. analyze opens a session pull configured by the data requirement
 * and builds an event provider over it, cache-aware when a cache was supplied. It then pulls
 * events until the provider returns null, calls handle on each with the stored handler, and prints
 * the pull's read statistics. Subclasses change what gets produced by overriding
 * createEventProvider; the cancel state is handed through to that provider.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.analytics.executor.CacheAwareSessionPullBasedPathSessionEventProvider;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEvent;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEventProvider;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEventProviderException;
import com.dynatrace.diagnostics.core.analytics.executor.SessionPullBasedPathSessionEventProvider;
import com.dynatrace.diagnostics.core.analytics.executor.SessionPullPathCache;
import com.dynatrace.diagnostics.core.analytics.executor.SessionPullPurePathBasedAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.executor.SessionReaderConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FullyResolvingPathSessionEventsProvider extends SessionPullPurePathBasedAnalyzerExecutor {
    protected final PathSessionEventHandler handler;
    protected final PathAnalyzerDataRequirement dataRequirement;
    protected final CancelableState cancelable;

    /**
     * Guava Optional around the nullable cache; when it is absent, createEventProvider builds the
     * plain provider.
     */
    private final Optional<SessionPullPathCache> pathCache;

    /**
     * Convenience form: wraps the events handler in the fully resolving builder, asks for all data
     * through NeedAllPathAnalyzerDataRequirement, cannot be cancelled and uses no cache.
     */
    public FullyResolvingPathSessionEventsProvider(@Nonnull PurePathSessionReaderInterface ppsri,
                                                   @Nonnull PathSessionEventsHandler handler) {
        this(ppsri, new FullyResolvingPathSessionEventHandler(handler), new NeedAllPathAnalyzerDataRequirement(),
                NotCancelable.getInstance(), null);
    }

    /**
     * Same wrapping of the events handler, but with a caller-chosen requirement and cancel state,
     * still without a cache.
     */
    public FullyResolvingPathSessionEventsProvider(PurePathSessionReaderInterface ppsri,
                                                   PathSessionEventsHandler handler, PathAnalyzerDataRequirement requirement, CancelableState state) {
        this(ppsri, new FullyResolvingPathSessionEventHandler(handler), requirement, state, null);
    }

    public FullyResolvingPathSessionEventsProvider(@Nonnull PurePathSessionReaderInterface ppsri,
            @Nonnull PathSessionEventHandler handler, @Nonnull PathAnalyzerDataRequirement requirement,
            @Nonnull CancelableState state) {
        this(ppsri, handler, requirement, state, null);
    }

    public FullyResolvingPathSessionEventsProvider(@Nonnull PurePathSessionReaderInterface ppsri,
            @Nonnull PathSessionEventHandler handler, @Nonnull PathAnalyzerDataRequirement dataRequirement,
            @Nonnull CancelableState state, @Nullable SessionPullPathCache cache) {
        super(ppsri, null);

        // Handler and cancel state fail fast with NullPointerException; the requirement is stored
        // as given and the cache may be null.
        this.handler = Objects.requireNonNull(handler);
        this.cancelable = Objects.requireNonNull(state);
        this.dataRequirement = dataRequirement;
        this.pathCache = Optional.fromNullable(cache);
    }

    @Override
    protected void initAnalzyer(ProgressInfoInterface pii, SessionReaderConfigProvider provider) throws IOException {
        // we dont do anything, we will just hand the event stream of this to our handler!
    }

    @Override
    protected SessionReadDirection getSessionReadDirection() {
        return SessionReadDirection.Forward;
    }

    @Override
    protected void analyze(DefaultExecPathSelector selector, FilterConfigInterface fci, ProgressInfoInterface pii,
            MemoryCheckerInterface mci, SessionReadingErrorHandler handler) throws IOException {
        SessionPullInterface spi = createSessionPull(selector, pii, dataRequirement, handler);

        PathSessionEventProvider provider = createEventProvider(selector, spi);
        PathSessionEvent event;
        try {
            // Pulls one event at a time and stops at the first null, so an empty session handles
            // nothing and goes straight to the statistics.
            while ((event = provider.next()) != null) {
                event.handle(this.handler);
            }
        } catch (PathSessionEventProviderException e) {
            e.handleLegacy();
        }
        spi.printReadStatistics();

    }

    protected SessionPullBasedPathSessionEventProvider createEventProvider(DefaultExecPathSelector selector,
            SessionPullInterface spi) {
        // Both variants get the same pull, selector, requirement and cancel state, and a thread
        // count of 1.
        if (pathCache.isPresent()) {
            return new CacheAwareSessionPullBasedPathSessionEventProvider(spi, selector, dataRequirement, cancelable,
                    1, pathCache.get());
        }
        return new SessionPullBasedPathSessionEventProvider(spi, selector, dataRequirement, cancelable, 1);
    }

    @Override
    protected SessionReadingOptions getSessionReadingOptionsForPull(PathAnalyzerDataRequirement dataRequirement) {
        return this.dataRequirement.getDeserializationOptions();
    }

    @Override
    public long getTotalNumberOfMatchingItems() {
        return 0;
    }

}
