package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.Weighted;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEventProviderException;

import javax.annotation.Nullable;

/**
 * A replayable sequence of path events, together with the start time, end time and application
 * name of its path.
 */
public interface PathSessionEvents extends Weighted {

    long getPathStartTime();

    long getPathEndTime();

    String getApplicationName();

    /**
     * Handles all managed {@link PathSessionEvent}s for the given {@link PathSessionEventHandler}.
     * If the given requirement is <code>null</code> this method behaves similar to simply handle all events by calling the
     * corresponding method in {@link PathSessionEvent}. If a non-<code>null</code> requirement has been
     * given the events will be filtered according to the stated requirement.
     *
     * @param handler
     *            {@code PathSessionEventHandler}
     * @param requirement
     *            data requirement to filter events with or <code>null</code> to have no filtering.
     * @throws PathSessionEventProviderException
     *             if it is necessary to load path data from the session file (e.g. for {@code ResolvedPathSessionEvent})
     *             and it occured an IOException during that read operation.
     */
    void handleAll(PathSessionEventHandler handler, @Nullable NewPathAnalyzerDataRequirement requirement)
            throws PathSessionEventProviderException;

    /**
     * In DefaultPathSessionEvents the weight is the number of stored events.
     */
    @Override
    int getWeight();

}
