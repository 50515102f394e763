package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;

import java.util.EnumSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The analyzer must be both an AbstractAnalyzer and a PurePathBasedAnalyzer.
 */
public abstract class SessionPullPurePathBasedAnalyzerExecutor<AnalyzerType extends AbstractAnalyzer & PurePathBasedAnalyzer>
        extends AbstractAnalyzerExecutor<AnalyzerType> {

    public SessionPullPurePathBasedAnalyzerExecutor(
            PurePathSessionReaderInterface sessionReader, AnalyzerType analyzer) {
        super(sessionReader, analyzer);
    }

    /**
     * Reads the session selected by the given {@link DefaultExecPathSelector}.
     */
    protected final SessionPullInterface getSessionPull(
            @Nonnull DefaultExecPathSelector execPathSelector,
            ProgressInfoInterface progressListener,
            SessionReadingOptions sessionReadingOptions,
            SessionReadingErrorHandler errorHandler)
                    throws SerializationException {
        // Nodes are always collected. The skip handler takes the selector's path analysis rate and
        // its specific-path-selection mode. The read direction comes from the overridable
        // getSessionReadDirection.
        return sessionReader.//
                readSession(execPathSelector, //
                        progressListener, //
                        EnumSet.of(SessionPullInterface.SessionReaderOptions.COLLECT_NODES), //
                        sessionReadingOptions, //
                        getSessionReadDirection(), //
                        new PathAnalysisSkipHandler(
                                execPathSelector.getPathAnalysisRate(),
                                execPathSelector.getMode().specificPathSelection),
                        new SessionAnalysisContext(errorHandler));
    }

    /**
     * Get the {@link SessionReadDirection} for this executor. Always returns the result of
     * {@link AbstractAnalyzer#getSessionReadDirection()}. This can be overwritten.
     *
     * @return The direction to read the session in.
     */
    protected SessionReadDirection getSessionReadDirection() {
        return analyzer.getSessionReadDirection();
    }

    /**
     * Creates and returns a {@link SessionPullInterface}.<br>
     * If the {@link DefaultExecPathSelector#isSingleSelection() isSingleSelection} only the selected path is read,
     * otherwise the session.
     */
    protected final SessionPullInterface createSessionPull(@Nonnull DefaultExecPathSelector execPathSelector,
            @Nonnull ProgressInfoInterface progressListener, @Nonnull PathAnalyzerDataRequirement dataRequirement,
            @Nonnull SessionReadingErrorHandler errorHandler) throws SerializationException {
        SessionPullInterface sessionPull = null;

        // May be null, since the abstract method is @Nullable. It is passed to the reader
        // unchanged.
        SessionReadingOptions reqSessionReadingOptions =
                getSessionReadingOptionsForPull(dataRequirement);

        // A single selection reads just that path through readPath. No read direction, skip
        // handler or error handler is passed for it. Otherwise the whole session is read.
        if (execPathSelector.isSingleSelection()) {
            sessionPull = sessionReader.readPath(execPathSelector, progressListener,
                    EnumSet.of(SessionPullInterface.SessionReaderOptions.COLLECT_NODES),
                    reqSessionReadingOptions);
        }
        else {
            sessionPull = getSessionPull(execPathSelector, progressListener, reqSessionReadingOptions, errorHandler);
        }
        return sessionPull;

    }

    /**
     * This method should return the {@link SessionReadingOptions} for the
     * current paths to be pulled from the
     * {@link SessionPullInterface}, for single paths as well as for multiple paths.
     * 
     * @param dataRequirement
     * @return {@link SessionReadingOptions} for given dataRequirement
     */
    @Nullable
    protected abstract SessionReadingOptions getSessionReadingOptionsForPull(
            @Nonnull PathAnalyzerDataRequirement dataRequirement);
}
