/*
 * Caps the total number of measure elements summed over every registered size source. createLimit
 * returns either a real limit or the shared no-op instance, depending on a system property.
 * Callers poll isReached and then call notifyReached. The listener turns the first notification
 * into a server incident and ignores later ones.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.aggregators.DefaultAggregatorManager;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class TimeSeriesCenterLimit {
    /**
     * One shared instance built with the private constructor, so its listener is null; its
     * overrides keep notifyReached from touching that listener.
     */
    public static final NoopLimit NO_LIMIT = new NoopLimit();

    /**
     * Copy-on-write lets totalSize iterate while sizes are added or removed concurrently.
     */
    private final List<TimeSeriesCenterSize> sizes = new CopyOnWriteArrayList<TimeSeriesCenterSize>();
    private final long limit;
    private final TimeSeriesCenterLimitListener limitListener;

    public static synchronized TimeSeriesCenterLimit createLimit(ServerIncidentFactory serverIncidentFactory) {
        // Rejects a null factory immediately, not at the moment an incident would be fired.
        return createLimit(Suppliers.ofInstance(Objects.requireNonNull(serverIncidentFactory)));
    }

    public static synchronized TimeSeriesCenterLimit createLimit(Supplier<ServerIncidentFactory> serverIncidentFactory) {
        // The property defaults to true and is read on every call; the limit value comes from the
        // aggregator manager's maximum.
        return Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.tsc.uselimit", "true")) ?
                new TimeSeriesCenterLimit(DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES, new TimeSeriesCenterLimit.Listener(serverIncidentFactory)) : NO_LIMIT;
    }

    /**
     * These checks only run with assertions enabled; without them a zero limit makes isReached
     * true at once.
     */
    TimeSeriesCenterLimit(long limit, TimeSeriesCenterLimitListener limitListener) {
        assert 0 < limit : "limit must be greater than 0.";
        assert limitListener != null : "listener must not be null";
        this.limit = limit;
        this.limitListener = limitListener;
    }

    //for NO-Limit case
    private TimeSeriesCenterLimit() {
        limit = Long.MAX_VALUE;
        limitListener = null;
    }

    void addSize(TimeSeriesCenterSize elem) {
        assert elem != null : "elem must not be null";
        // Duplicates are rejected only under assertions; otherwise the same source would be
        // counted twice.
        assert !sizes.contains(elem) : "elem " + elem + "must not be added more than once";
        sizes.add(elem);
    }

    void removeSize(TimeSeriesCenterSize elem) {
        assert elem != null : "elem must not be null";
        assert sizes.contains(elem) : "elem " + elem + " not found";
        sizes.remove(elem);
    }

    public boolean isReached() {
        // Recomputed on each call and reached at equality: a limit of 100 with sizes 60 and 40
        // returns true.
        return limit <= totalSize();
    }

    public void notifyReached() {
        limitListener.reached(limit);
    }

    public long getLimit() {
        return limit;
    }

    private long totalSize() {
        long sum = 0L;
        for (TimeSeriesCenterSize size : sizes) {
            sum += size.size();
        }

        assert 0 <= sum : "sum must be greater equal 0";
        return sum;
    }

    private static class NoopLimit extends TimeSeriesCenterLimit {

        NoopLimit() {
            super();
        }

        @Override
        void addSize(TimeSeriesCenterSize elem) {}

        @Override
        void removeSize(TimeSeriesCenterSize elem) {}

        @Override
        public boolean isReached() {
            return false;
        }

        @Override
        public void notifyReached() {}

        @Override
        public long getLimit() {
            return Long.MAX_VALUE;
        }

    }

    private static class Listener implements TimeSeriesCenterLimitListener {
        private static final Logger logger = Logger.getLogger(Listener.class.getName());
        /**
         * Compare-and-set ensures at most one incident per listener, even under repeated or
         * concurrent calls; the flag is never reset.
         */
        private final AtomicBoolean incidentFired = new AtomicBoolean(false);
        private final Supplier<ServerIncidentFactory> serverIncidentFactory;

        public Listener(Supplier<ServerIncidentFactory> serverIncidentFactory) {
            this.serverIncidentFactory = serverIncidentFactory;
        }

        private void fireMaxMeasuresIncident() {
            if (incidentFired.compareAndSet(false, true)) {
                // The supplier is resolved only when firing, so the factory can be bound after the
                // limit is created.
                serverIncidentFactory.get().createTSCMaxNumberOfMeasuresReachedIncident();
                logger.info("Incident fired: Maximum number (" + DefaultAggregatorManager.MAX_NR_OF_ALLOWED_MEASURES
                        + ") of measures in TimeSeriesCenter reached");
            }
        }

        @Override
        public void reached(long limit) {
            fireMaxMeasuresIncident();
        }
    }

}
