/*
 * Computes per-process health from four subscribed measures and publishes statuses for processes
 * and for unavailable hosts. setApplicationConfig picks the four measure references out of the
 * subscription. Each refresh then fetches every dynamic (per-process) measure of those references
 * from the measure center and averages its recent time-series data. The averages go into one
 * GcHealthEvaluator per agent and host pair, kept in processStatuses across refreshes. References
 * set by setApplicationConfig stay in fields and are read on every later refresh; a refresh before
 * any config finds no references and only reports host availability and evaluates existing
 * entries.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeProcessHealthAnalyserInterface;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.core.status.StatusIdentifiers;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.sdk.units.UnitType;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.availability.Host;
import com.dynatrace.diagnostics.server.shared.availability.SUD;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ProcessHealthAnalyzer implements RealtimeProcessHealthAnalyserInterface {
    private static final long INTERVAL_MS = 10000L;
    /**
     * Keyed by the process status key built from agent name and agent host. Entries are never
     * removed here, so an evaluator created once is reset and re-evaluated on every later refresh.
     */
    private final Map<String, GcHealthEvaluator> processStatuses = new HashMap<>();

    private final StatusCenterInterface statusCenter;
    private final AvailabilityCenterInterface availabilityCenter;
    private final TimeSeriesRecordProvider recordProvider;
    private final SystemIdAware systemIdProvider;
    private final MeasureCenterInterface measureCenter;

    /**
     * The timestamp of the current refresh, shared by the evaluators, the status messages and the
     * aggregation window in aggregateValue.
     */
    private long now = 0;
    /**
     * Each reference stays null until setApplicationConfig finds a matching subscription entry;
     * processDynamicMeasures skips null references.
     */
    private MeasureReferenceInterface<?> suspensionTimeRef;
    private MeasureReferenceInterface<?> cpuUserRef;
    private MeasureReferenceInterface<?> cpuSystemRef;
    private MeasureReferenceInterface<?> cpuLoadRef;

    private String systemId;
    /**
     * All display units of the time unit type, filled once in the constructor; convertToMs
     * converts a value only when its metric unit is in this set.
     */
    Set<Unit> timeUnits = new HashSet<>();

    public ProcessHealthAnalyzer(TimeSeriesRecordProvider tsdmCenter, SystemIdAware systemIdProvider, MeasureCenterInterface measureCenter, StatusCenterInterface statusCenter, AvailabilityCenterInterface availabilityCenter) {
        this.recordProvider = tsdmCenter;
        this.systemIdProvider = systemIdProvider;
        this.measureCenter = measureCenter;
        this.statusCenter = statusCenter;
        this.availabilityCenter = availabilityCenter;
        this.systemId = systemIdProvider.getSystemId(); // for the AvailabilityCenter part
        // The raw List cast is needed because getUnitsForUnitType is not typed as a list of
        // DisplayableUnit.
        for (DisplayableUnit unit : (List<DisplayableUnit>) (List) DisplayableUnits.getUnitsForUnitType(UnitType.time)) {
            timeUnits.add(unit.getDisplayUnit());
        }
    }

    @Override
    public void calculateProcessHealth() {
        refresh(System.currentTimeMillis());
    }

    public void refresh(long now) {
        String systemIdTmp = this.systemId;
        // The system ID is read again on each refresh; when it differs from the previous one,
        // every existing evaluator is renamed before new data is applied.
        this.systemId = this.systemIdProvider.getSystemId();
        this.now = now;
        if (!this.systemId.equals(systemIdTmp)) {
            processStatuses.values().forEach(e -> e.setSystemName(this.systemId));
        }

        // Evaluators are reset and stamped before any measure is applied, so only values found in
        // this pass reach evaluateStatus.
        processStatuses.values().forEach(e -> {
            e.reset();
            e.setTimestamp(now);
        });

        // Any null reference is skipped, so a refresh before setApplicationConfig applies no
        // measures.
        processDynamicMeasures(suspensionTimeRef);
        processDynamicMeasures(cpuUserRef);
        processDynamicMeasures(cpuSystemRef);
        processDynamicMeasures(cpuLoadRef);

        // send status for unavailable sources
        for (Host host : availabilityCenter.getHosts()) {
            if (host.getAvailabilityState() != Host.HostState.host_connected) {
                // Only the state host_disconnected_no_collectors_but_agents gives "Collector
                // unavailable"; every other non-connected state gives "Host unavailable".
                String msg = host.getAvailabilityState() == Host.HostState.host_disconnected_no_collectors_but_agents ? "Collector unavailable" : "Host unavailable";
                for (SUD sud : host.getAllSUDs(this.systemId)) {
                    // The status source is the agent name and host name joined by "@", one status
                    // per SUD on the host.
                    String sourceName = sud.getAgentName() + "@" + host.getHostname();
                    statusCenter.addStatus(103, this.systemId, sourceName, this.now, msg);
                }
            }
        }

        // Runs last, after measure values and host statuses for this refresh have been recorded.
        processStatuses.values().forEach(e -> e.evaluateStatus());
    }

    private void processDynamicMeasures(MeasureReferenceInterface<?> measureRef) {
        if (measureRef != null) {
            // The identifier uses the current system ID, which may have changed at the top of
            // refresh.
            UniqueMeasureIdentifier uniqueMeasureIdentifier  = new UniqueMeasureIdentifier(systemId, measureRef);
            for (UniqueMeasureIdentifierInterface dynaMeasure : measureCenter.getDynamicMeasuresForMeasure(uniqueMeasureIdentifier)) {
                applyMeasure(this.systemId, dynaMeasure);
            }
        }
    }

    private void applyMeasure(final String systemName, final UniqueMeasureIdentifierInterface dynaMeasure) {
        MeasureReferenceInterface<?> measureRef = dynaMeasure.getMeasureReference();
        GcHealthEvaluator es = getOrCreateStatus(systemName, measureRef);

        // aggregateValue returns a negative value when there is no data, so the check below leaves
        // that field and its flag untouched.
        float measurement = aggregateValue(dynaMeasure, AggrType.avg);

        if (measurement >= 0.0f) {
            // The metric key picks the evaluator field; a key that matches no case is ignored.
            switch (measureRef.getMetricKeyId()) {
                case "Suspension Time":
                    es.setGcTime(measurement);
                    es.setGcTimeSet(true);
                    break;
                case "CPU time user":
                    es.setYoungGcTime(measurement);
                    es.setYoungGcTimeSet(true);
                    break;
                case "CPU time system":
                    es.setOldGcTime(measurement);
                    es.setOldGcTimeSet(true);
                    break;
                case "Current CPU load":
                    es.setGcRatio(measurement);
                    es.setGcRatioSet(true);
                    break;
            }
        }
    }

    private GcHealthEvaluator getOrCreateStatus(final String systemName, final MeasureReferenceInterface<?> measureRef) {
        final String key = StatusIdentifiers.createProcessStatusKey(measureRef.getAgentName(),
                measureRef.getAgentHost());
        GcHealthEvaluator result = processStatuses.get(key);
        if (result == null) {
            result = new GcHealthEvaluator(key, statusCenter, systemName);
            // A new evaluator is created after the reset loop in refresh, so it gets the current
            // timestamp here instead.
            result.setTimestamp(now);
            processStatuses.put(key, result);
        }
        return result;
    }

    private float aggregateValue(final UniqueMeasureIdentifierInterface dynaMeasure, final AggrType aggrType) {
        float recentAggregation;

        // The window covers the last five intervals, 50 seconds: with now at 1,000,000 ms it spans
        // 950,000 to 1,000,000 ms.
        StatisticalRecord stats = recordProvider.getAggregatedStatisticalRecord(dynaMeasure, now - (INTERVAL_MS * 5), now);

        if (stats == null || stats.getCount() < 1) { // null or empty result => no data
            // Negative sentinel for no data; it passes through convertToMs unchanged or scaled,
            // and applyMeasure drops any negative result.
            recentAggregation = -1.0f;
        } else if (aggrType == AggrType.avg) {
            recentAggregation = stats.getAvg();
        } else if (aggrType == AggrType.sum) {
            recentAggregation = stats.getSum();
        } else {
            throw new IllegalArgumentException("invalid aggregation type");
        }

        // Time values are normalised to milliseconds, for example an average of 2 in seconds
        // becomes 2000.
        recentAggregation = convertToMs(recentAggregation, dynaMeasure.getMeasure().getMetric().getUnit());
        return recentAggregation;
    }

    private float convertToMs(final float value, final Unit timeUnit) {
        if (timeUnits.contains(timeUnit)) {
            return (float) UnitConverter.convert(timeUnit, Unit.ms, value);
        }

        // Values with a non-time unit, such as a load percentage, are returned as is.
        return value;
    }

    @Override
    public void setApplicationConfig(final ApplicationConfig config) {
        // A null config or null subscription leaves the previously selected references unchanged.
        if (config == null) {
            return;
        }

        final ProcessibleMeasureSubscription measureSubscription = config.getMeasureSubscription();
        if (measureSubscription == null) {
            return;
        }

        // A reference with no measure is skipped; when several references match the same metric,
        // the last one in the subscription wins.
        for (final MeasureReferenceInterface<?> reference : measureSubscription) {
            if (reference == null) {
                continue;
            }
            if (reference.getMeasure() == null) {
                continue;
            }
            if (Objects.equals(reference.getMetricGroupKeyId(), "Process Performance")) {
                if (Objects.equals(reference.getMetricKeyId(), "CPU time user")) {
                    cpuUserRef = reference;
                }
                if (Objects.equals(reference.getMetricKeyId(), "CPU time system")) {
                    cpuSystemRef = reference;
                }
                // The key ID must also equal the metric key, which selects the total measure
                // rather than other measures of the same metric.
                if (Objects.equals(reference.getMetricKeyId(), "Current CPU load")
                    // careful: we need the "total" measure here
                    && Objects.equals(reference.getKeyId(), "Current CPU load")) {
                    cpuLoadRef = reference;
                }
            }
            if (Objects.equals(reference.getMetricGroupKeyId(), "Virtual Machine")) {
                if (Objects.equals(reference.getMetricKeyId(), "Suspension Time")) {
                    suspensionTimeRef = reference;
                }
            }
        }
    }
}
