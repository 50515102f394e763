/*
 * Feeds collector job center metrics into the aggregator for every subscribed measure. analyze
 * walks the measure references, and aggregateMeasure reads each reference's value from the
 * supplied metric map. It aggregates the value once for the measure itself and, for dynamically
 * configured measures, once per reporting source. Six accumulated job metrics are aggregated from
 * their statistics counter (min, max, count, sum); all other metrics are aggregated from a single
 * value.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class analyzes collector's job center metrics.
 */
public class JobCenterStatisticsAnalyzer extends BaseRealtimeAnalyzer {

	public JobCenterStatisticsAnalyzer(MetricGroupContext metricGroupContext) {
		super(metricGroupContext, "dynaTrace Collector Job Center Statistics");
	}

	/**
	 * Holds the analyzer's lock for the whole pass, so two calls never interleave their
	 * aggregation.
	 */
	@Override
    public synchronized void analyze(Map<QualifiedMetric, TimestampObject> metrics) {
		List<MeasureReferenceInterface<?>> refs = measureLookUpKeySet();
		final int numMeasureRefs = refs.size();
		for (int k = 0; k < numMeasureRefs; k++) {
			aggregateMeasure(metrics, refs.get(k));
		}
	}

    /**
     * Uses exact, case-sensitive name matches. These metrics are read from a statistics counter
     * instead of a single value.
     */
    private boolean isAccumulatedJobMetric(String metricKeyId) {
        if ("Accumulated Job Blocked Count".equals(metricKeyId)
                || "Accumulated Job Blocked Time".equals(metricKeyId)
                || "Accumulated Job Waited Count".equals(metricKeyId)
                || "Accumulated Job Waited Time".equals(metricKeyId)
                || "Accumulated Job CPU Time".equals(metricKeyId)
                || "Accumulated Job Execution Time".equals(metricKeyId))
            return true;
        return false;
    }

    private void aggregateMeasure(Map<QualifiedMetric, TimestampObject> metrics,
                                  MeasureReferenceInterface<?> mri) {
        QualifiedMetric qm;

        // Skips references that have no metric key or whose key id is empty.
        if (mri.getMetricKeyId() == null || mri.getKeyId().equals(""))
            return;

        double newValue;
        boolean isAccumulated = false;
        long aggTimestamp;
        CounterInterface counter = null;
        // aggregate the measure for static instance
        TimestampObject tsObj = this.getMeasureTimestampObject(metrics, mri);

        // For accumulated metrics, the counter's average only serves as a presence test, and a
        // missing counter gives -1.
        if (isAccumulatedJobMetric(mri.getMetricKeyId())) {
            isAccumulated = true;
            counter = this.getMeasureStatCounter(tsObj);
            if (counter != null) {
                newValue = counter.getAvg();
            } else {
                newValue = -1;
            }
        } else {
            newValue = this.getMeasureValue(tsObj);
        }

        // A negative value ends the method before any aggregation, so the dynamic instances are
        // skipped as well.
        if (newValue < 0) {
            return;
        }
        // A missing timestamp object is passed on as timestamp -1.
        aggTimestamp = (tsObj == null) ? -1 : tsObj.timestamp;

        UniqueMeasureIdentifierInterface over =
            this.getOrCreateMeasureIdentifier(mri);

        if (over != null && newValue >= 0) {
            if (isAccumulated) {
                if (counter != null) {
                    aggregator.aggregate(over, counter.getMin(), counter.getMax(), counter.getCount(),
                            counter.getSum(), aggTimestamp);
                }
            } else {
                aggregator.aggregate(over, newValue, aggTimestamp);
            }
        }

        // Dynamic measures get one aggregate per source instance of the metric, in addition to the
        // static aggregate above.
        if (mri.isDynamicConfig()) {
            UniqueMeasureIdentifierInterface dynDynamicMeasureKeyId = null;
            UniqueMeasureIdentifierInterface dynOver;

            // look up all the instances of the qualified metric
            Map<QualifiedMetric, TimestampObject> allInstances =
                this.getMetricValues(metrics, mri.getMeasure().getMetricReference());

            Set<Map.Entry<QualifiedMetric, TimestampObject>> entries = allInstances.entrySet();
            for (Map.Entry<QualifiedMetric, TimestampObject> entry : entries) {
                qm = entry.getKey();
                // Instances without a source name or host, and the all-agent-groups entry, get no
                // per-source measure.
                if (qm.getSourceName().equals("") || qm.getSourceHost().equals("") ||
                        qm.getSourceGroup().equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
                    continue;
                }

                dynOver = this.getOrCreateDynamicMeasure(dynDynamicMeasureKeyId, mri,
                    qm.getSourceName(), qm.getSourceHost(), null, qm.getSourceGroup(), true);

                if (dynOver == null) {
                    continue;
                }

                // -1 marks "no value". A negative per-instance value skips only that instance, not
                // the rest of the loop.
                double tmpDynNewValue = -1;
                Object tmpDynDynamicMeasureKeyId = null;
                if (isAccumulatedJobMetric(mri.getMetricKeyId())) {
                    CounterInterface tmpCounter = this.getMeasureStatCounter(entry.getValue());
                    if (tmpCounter != null) {
                        tmpDynNewValue = tmpCounter.getAvg();
                        if (tmpDynNewValue < 0) {
                            continue;
                        }
                        if (mri.getMetricKeyId().equals("Process CPU Utilization")) {
                            double tmpValue = tmpDynNewValue / 10000;
                            tmpDynNewValue = tmpValue * 100;
                        }
                        aggregator.aggregate(dynOver, tmpCounter.getMin(), tmpCounter.getMax(), tmpCounter.getCount(),
                                tmpCounter.getSum(), entry.getValue().timestamp);
                    }
                } else {
                    tmpDynNewValue = this.getMeasureValue(entry.getValue());
                    if (tmpDynNewValue < 0) {
                        continue;
                    }
                    // The raw value is divided by 100 before aggregation, e.g. 5000 / 10000 * 100
                    // = 50.
                    if (mri.getMetricKeyId().equals("Process CPU Utilization")) {
                        double tmpValue = tmpDynNewValue / 10000;
                        tmpDynNewValue = tmpValue * 100;
                    }
                    aggregator.aggregate(dynOver, tmpDynNewValue, entry.getValue().timestamp);
                }
            }
        }
    }
}
