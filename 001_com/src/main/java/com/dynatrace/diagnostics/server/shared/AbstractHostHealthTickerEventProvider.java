package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRequest;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.LightChartProcessorInterface;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The base class for a host health ticker event provider.
 */
public abstract class AbstractHostHealthTickerEventProvider implements HostHealthTickerEventProviderInterface {

    /**
     * loads events for given timeframe (events outside the timeframe are dropped)
     * @param tf the timeframe to load events for
     * @param session the session to read incidents from
     * @param processor the chart processor answering the request
     * @return the events sorted by time
     */
    protected List<HostHealthTickerEvent> fetchRepoData(LocationIndependentTimeframe tf, SessionReference session, LightChartProcessorInterface processor) {
        // create a chart request for the given timeframe and session
        // this will be passed to the ChartProcessor
        DefaultChartRequest req = new DefaultChartRequest();
        // Incident records are requested at 10-second chart resolution over exactly the requested
        // timeframe.
        req.setChartResolution(ChartResolutions.CHART_RESOLUTION_10S);
        req.setTimeframe(tf);

        // the incident rules we are interested in
        List<String> rules = New.ArrayList(5);
        // Each name below becomes one incident-rule chart source, so adding a rule here only needs
        // one more entry in this list.
        rules.add("Host CPU Unhealthy");
        rules.add("Host Network Unhealthy");
        rules.add("Host Disk Unhealthy");
        rules.add("Host Memory Unhealthy");
        rules.add("Process Threshold Violation");

        List sources = New.ArrayList(rules.size());
        UUID dcId = new UUID(0, 0);
        for (String type : rules) {
            RuleConfigReference endpoint = new RuleConfigReference(type, null);
            sources.add(new DefaultIncidentRuleChartSource(endpoint, session, dcId));
        }

        req.setSources(sources);

        List<ChartSeries<?>> series = processor.getChartResponse(req).getChartSeries();
        // create our events from the incidents and filter out events outside the timeframe
        List<HostHealthTickerEvent> events = New.ArrayList();
        long start = tf.getStartTime();
        long end = tf.getEndTime();
        for (ChartSeries<?> s : series) {
            // Only incident-rule series are read, because the cast below relies on their Y values
            // being IncidentRecord instances.
            if (s.getSource() instanceof DefaultIncidentRuleChartSource) {
                for (ChartRecord<?> record : s.getRecords().getAll()) {
                    IncidentRecord incident = (IncidentRecord) record.getY();
                    // only fire an event if it is within allowed timeframe
                    HostHealthTickerEvent event = HostHealthTickerEvent.createEvent(incident, false);
                    if (isWithinTimeframe(event, start, end)) {
                        events.add(event);
                    }
                    // fire another event when this incident closed and
                    // it closed within allowed timeframe
                    if (incident.isClosed()) {
                        event = HostHealthTickerEvent.createEvent(incident, true);
                        if (isWithinTimeframe(event, start, end)) {
                            events.add(event);
                        }
                    }
                }
            }
        }

        // get events sorted by time
        Collections.sort(events);
        // Events from all rules are merged into one list here, in the natural order of
        // HostHealthTickerEvent.
        return events;
    }

    /**
     * checks if the time of the event is within timeframe
     *
     * @param event the event to check
     * @param start start of the timeframe
     * @param end end of the timeframe
     * @return true if the event time lies within start and end
     */
    private boolean isWithinTimeframe(HostHealthTickerEvent event, long start, long end) {
        // only fire an event if it is within allowed timeframe
        if ((event.getEventTime() >= start) && (event.getEventTime() <= end)) {
            // Both bounds are inclusive: with start=1000 and end=2000, events at 1000 and at 2000
            // are both kept and 2001 is dropped.
            return true;
        }
        return false;
    }
    
    /**
     * checks if an event matches the current filter settings
     *
     * @param event the event to check
     * @param filteredHostgroups the hosts to filter for, null or empty matches everything
     * @return true if the event matches the filter
     */
    protected boolean matches(HostHealthTickerEvent event, Collection<String> filteredHostgroups) {

        // check if the event's host is in the current filter
        if (filteredHostgroups != null && !filteredHostgroups.isEmpty()) {
            // The host must match an entry exactly; a null or empty filter never excludes
            // anything.
            return filteredHostgroups.contains(event.getHost());
        }

        return true;
    }

}
