/*
 * Holds one pure path's events in the order they were added, together with the path's start time,
 * end time and application name, and replays them on demand. A builder calls add for each event as
 * it is read, then passes the finished object on. handleAll later pushes every stored event, in
 * insertion order, through a tree-filtering wrapper around the caller's handler. The weight is the
 * event count, so a path with 250 events weighs 250.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEvent;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEventProviderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class DefaultPathSessionEvents implements PathSessionEvents {

    private final long startTime;
    private final long endTime;
    private final String applicationName;

    /**
     * The capacity of 100 only presizes the list. Subclasses can append here directly and so skip
     * the null check in add.
     */
    protected final List<PathSessionEvent> events = new ArrayList<>(100);

    public DefaultPathSessionEvents(long startTime, long endTime, String applicationName) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.applicationName = applicationName;
    }

    @Override
    public long getPathStartTime() {
        return startTime;
    }

    @Override
    public long getPathEndTime() {
        return endTime;
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }

    @Override
    public void handleAll(final PathSessionEventHandler handler,
            NewPathAnalyzerDataRequirement requirement) throws PathSessionEventProviderException {
        PathSessionEventHandler filteringHandler;
        // A null requirement means tree filtering only; otherwise the wrapper also filters by the
        // requirement.
        if (requirement == null) {
            filteringHandler = new TreeFilteringPathSessionEventHandler(handler);
        } else {
            filteringHandler = new TreeFilteringDataRequirementBasedPathSessionEventHandler(handler, requirement);
        }
        try {
            for (PathSessionEvent event : events) {
                event.handle(filteringHandler);
            }
        } catch (final RuntimeException | AssertionError e) {
            // With assertions enabled for this class, the whole list is replayed through a
            // structure-logging handler so the failing path's shape is logged, then the original
            // error is rethrown unchanged. A checked PathSessionEventProviderException is not
            // caught here.
            if (getClass().desiredAssertionStatus()) {
                final StructureLoggingPathSessionEventHandler loggingHandler = new StructureLoggingPathSessionEventHandler();
                loggingHandler.logStart(e);
                for (PathSessionEvent event : events) {
                    event.handle(loggingHandler);
                }
            }
            throw e;
        }
    }

    public void add(@Nonnull PathSessionEvent event) {
        events.add(Objects.requireNonNull(event));
    }

    @Override
    public int getWeight() {
        return events.size();
    }

}
