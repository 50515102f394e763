package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.MiniMap;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Records metric values into the measures of its metric group; metrics flagged to calculate a
 * delta are turned into differences of counter values, per second when a previous agent time is
 * known.
 */
public abstract class DeltaMetricAnalyzer extends StatisticalMeasureAnalyzer {

	private MetricGroupReferenceInterface metricGroup = null;
	/**
	 * Used both as the "no previous agent time" argument and as the marker for a value that must
	 * not be recorded.
	 */
	private static final int NO_VALUE = -1;

	public DeltaMetricAnalyzer(MetricGroupContext analyzerContext, IncidentRuleEngineInterface ruleEngine, DeltaGeneratorSupport deltaSupport){
		super(analyzerContext, ruleEngine, deltaSupport);
		metricGroup = analyzerContext.getMetricGroupReference();
	}

	protected void recordMeasurement(MetricReferenceInterface metricReference, double currentValue, AgentRecord agentRecord,
			long agentTime, List<MeasureReferenceInterface<?>> supportedMetrics) {
		// With NO_VALUE as last agent time a delta metric is recorded as the plain difference: it
		// is neither scaled per second nor dropped.
		recordMeasurementSpan(metricReference, currentValue, agentRecord, agentTime, NO_VALUE, supportedMetrics);
	}

	protected void recordMeasurementSpan(MetricReferenceInterface metricReference, double currentValue, AgentRecord agentRecord,
			long agentTime, long lastAgentTime, List<MeasureReferenceInterface<?>> supportedMetrics) {
	    // A NaN last value makes the delta code look up the previous counter in the delta helper
	    // state.
	    recordMeasurementCore(metricReference, currentValue, Double.NaN, agentRecord, agentTime, lastAgentTime, supportedMetrics, null);
    }

	/**
	 * Add measurement for a metric reference with an additional context tag.
	 * The measure, and data to query, is found out by comparing the supplied
	 * metricReference, agentRecord and the supportedMetrics. The value of this
	 * measurement is calculated as a delta when the metric requires it, based
	 * on the supplied currentValue.
	 *
	 * @param metricReference reference of the metric to record the value
	 * @param currentValue value of the measurement
	 * @param agentRecord agent that started this measurement
	 * @param agentTime timestamp of the agent when this value was measured
	 * @param supportedMetrics metrics which are supported by this analyzer
	 * @param tagName tag name to describe this measurement. ignored if tagValue is null
	 * @param tagValue optional tag value for tagName. record an extra contextual value. if null, the measure will not be tagged
	 */
	protected void recordMeasurementWithTag(MetricReferenceInterface metricReference, double currentValue, AgentRecord agentRecord,
			long agentTime, List<MeasureReferenceInterface<?>> supportedMetrics, String tagName, String tagValue) {
		recordMeasurementSpanWithTag(metricReference, currentValue, agentRecord, agentTime, NO_VALUE, supportedMetrics, tagName, tagValue);
	}

	/**
	 * Add measurement for a metric reference with an additional context tag.
	 * The measure, and data to query, is found out by comparing the supplied
	 * metricReference, agentRecord and the supportedMetrics. The value of this
	 * measurement is calculated as a delta when the metric requires it, based
	 * on the supplied currentValue.
	 *
	 * @param metricReference reference of the metric to record the value
	 * @param currentValue value of the measurement
	 * @param agentRecord agent that started this measurement
	 * @param agentTime timestamp of the agent when this value was measured
	 * @param lastAgentTime the last timestamp we have processed
	 * @param supportedMetrics metrics which are supported by this analyzer
	 * @param tagName tag name to describe this measurement. ignored if tagValue is null
	 * @param tagValue optional tag value for tagName. record an extra contextual value. if null, the measure will not be tagged
	 */
	protected void recordMeasurementSpanWithTag(MetricReferenceInterface metricReference, double currentValue, AgentRecord agentRecord,
												long agentTime, long lastAgentTime, List<MeasureReferenceInterface<?>> supportedMetrics,
												String tagName, String tagValue) {
		MiniMap<String, Object> tags = null;
		// A tag is attached only when both name and value are non-null; otherwise the measure
		// stays untagged.
		if (tagName != null && tagValue != null) {
			tags = new MiniMap<String, Object>(1);
			tags.put(tagName, tagValue);
		}

		recordMeasurementCore(metricReference, currentValue, Double.NaN, agentRecord, agentTime, lastAgentTime, supportedMetrics, tags);
    }

	/**
	 * Add measurement for a metric reference with an additional context tag.
	 * The measure, and data to query, is found out by comparing the supplied
	 * metricReference, agentRecord and the supportedMetrics.
	 *
	 * @param metricReference reference of the metric to record the value
	 * @param currentValue value of the measurement, in case metric is a calculated delta this is the counter value
	 * @param lastValue previous counter value, in case metric is a calculated delta this specifies the old value
	 * @param agentRecord agent that started this measurement
	 * @param agentTime timestamp of the agent when this value was measured
	 * @param lastAgentTime the last timestamp we have processed
	 * @param supportedMetrics metrics which are supported by this analyzer
	 * @param tagName tag name to describe this measurement. ignored if tagValue is null
	 * @param tagValue optional tag value for tagName. record an extra contextual value. if null, the measure will not be tagged
	 */
	protected void recordMeasurementWithValue(MetricReferenceInterface metricReference, double currentValue, double lastValue,
											  AgentRecord agentRecord, long agentTime, long lastAgentTime,
											  List<MeasureReferenceInterface<?>> supportedMetrics, String tagName, String tagValue) {
		MiniMap<String, Object> tags = null;
		if (tagName != null && tagValue != null) {
			tags = new MiniMap<String, Object>(1);
			tags.put(tagName, tagValue);
		}

		recordMeasurementCore(metricReference, currentValue, lastValue, agentRecord, agentTime, lastAgentTime, supportedMetrics, tags);
	}

	/**
	 * Core measurement recording.<br/>
	 * The measure, and data to query, is found out by comparing the supplied
	 * metricReference, agentRecord and the supportedMetrics.
	 *
	 * @param metricReference reference of the metric to record the value
	 * @param currentValue value of the measurement, in case metric is a calculated delta this is the counter value
	 * @param lastValue previous counter value, in case metric is a calculated delta this specifies the old value
	 * @param agentRecord agent that started this measurement
	 * @param agentTime timestamp of the agent when this value was measured
	 * @param lastAgentTime the last timestamp we have processed
	 * @param supportedMetrics metrics which are supported by this analyzer
	 * @param tags tag set. only tags with a value != null are used, the others are dropped.
	 *             if null, the measure will not be tagged
	 */
	protected void recordMeasurementCore(MetricReferenceInterface metricReference, double currentValue, double lastValue,
										 AgentRecord agentRecord, long agentTime, long lastAgentTime,
										 List<MeasureReferenceInterface<?>> supportedMetrics, Map<String, Object> tags) {
		// Checked only when assertions are enabled.
		assert metricReference != null;

		if (supportedMetrics == null) {
			return;
		}

		// ignore negative values
		if (currentValue < 0) {
			// Returning before the loop also keeps a negative counter out of any delta
			// calculation.
			return;
		}

		double value = currentValue;

		// Built once for all measures; when the previous value is looked up it is part of the
		// state key, so tagged and untagged values of one metric keep separate previous values.
		final String tagString = buildTagString(tags);

		// value starts as the raw value; for delta metrics each matching measure replaces it with
		// its own computed delta.
		for (int i = 0, size = supportedMetrics.size(); i < size; i++) {
			MeasureReferenceInterface<?> configMeasure = supportedMetrics.get(i);

			if (configMeasure.getMeasure() == null) {
				// Logged whenever SEVERE is loggable; a measure without a
				// definition is skipped either way.
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, configMeasure.stringify());
				}
				continue;
			}

			// skip if supported measure cannot handle the metric
			if (configMeasure.getMetricKeyId().equals(metricReference.getKeyId()) == false
					|| configMeasure.getMetricGroupKeyId().equals(metricReference.getMetricGroupReference().getKeyId()) == false) {
				// measure is not supported by this analyzer
				continue;
			}

			// only non-dynamic measures matching the agent's group
			final AgentGroupReference groupReference = (agentRecord.getAgentGroup() != null ? agentRecord.getAgentGroup() : ClientServerConstants.ALL_AGENT_GROUPS);
			if (configMeasure.getMeasure().matchesSourceGroup(groupReference)
					&& configMeasure.isDynamic() == false) {

				// A dynamic config records the value twice: on the per-agent dynamic measure with
				// the agent and tags, and on the configured measure without them. The delta is
				// keyed by the dynamic measure's reference, so each agent keeps its own counter
				// state.
				if (configMeasure.isDynamicConfig()) {
					// look up the configured measure and get or create a dynamic measure for this request
					UniqueMeasureIdentifierInterface uniqueConfigMeasure = measureLookUpGet(configMeasure);
					if (uniqueConfigMeasure != null) {
						UniqueMeasureIdentifierInterface uniqueMeasure = getOrCreateDynamicMeasure(null, configMeasure, agentRecord,
								tags, true);

						if (metricReference.getDataObjectReadOnly().isCalculateDelta()) {
                            value = calculateDelta(metricReference, currentValue, lastValue, agentRecord,
                                                    tagString, uniqueMeasure.getMeasureReference(),
                                                    agentTime, lastAgentTime);
                        }
						// now record the value
                        addMeasurementIfValid(value, configMeasure, agentRecord, tags, uniqueMeasure, agentTime);

						// "add" * measure
                        addMeasurementIfValid(value, configMeasure, null, null, uniqueConfigMeasure, agentTime );
					} else {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING,
									"invalid measure state. measure lookup failed. AgentRecord:" + agentRecord + " ConfigMeasure:" + configMeasure + " Profile:" + systemIdProvider.getSystemId());
						}
					}
				} else if (configMeasure.isAggregated()) {
					// retrieve the current measure for this metric
					UniqueMeasureIdentifierInterface uniqueMeasure = measureLookUpGet(configMeasure);
					if (uniqueMeasure != null) {
						if (metricReference.getDataObjectReadOnly().isCalculateDelta()) {
							value = calculateDeltaForHost(metricReference, currentValue, lastValue, agentRecord,
                                                        tagString, uniqueMeasure.getMeasureReference(),
                                                        agentTime, lastAgentTime, true);
						}
                        addMeasurementIfValid(value, configMeasure, null, null, uniqueMeasure, agentTime);
					} else {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING,
									"invalid measure state. measure lookup failed. AgentRecord:" + agentRecord + " ConfigMeasure:" + configMeasure + " Profile:" + systemIdProvider.getSystemId());
						}
					}
				}
			}
	   }
   }

    /**
     * Turns tags into "(key=value)" pairs, e.g. {a=1, b=null} gives "(a=1)"; a null map gives null
     * and a map with no non-null values gives an empty string.
     */
    private String buildTagString(Map<String, Object> tags) {
        if (tags == null) {
            return null;
        }

        final int TAG_OVERHEAD = 3; // '(' + '=' + ')'
        // The first pass sizes the buffer exactly, skipping the same entries as the second pass:
        // "(a=1)" counts 3 + 1 + 1 = 5.
        int bufferSize = 0;
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            // only use tags which have a value != null
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            bufferSize += TAG_OVERHEAD + entry.getKey().length() + entry.getValue().toString().length();
        }
        StringBuilder sb = new StringBuilder(bufferSize);
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            sb.append('(').append(entry.getKey()).append('=').append(entry.getValue().toString()).append(')');
        }

        return sb.toString();
    }

    protected void addMeasurementIfValid(double value, MeasureReferenceInterface<?> configMeasure, AgentRecord agentRecord, Map<String, Object> tags, UniqueMeasureIdentifierInterface uniqueMeasure, long agentTime) {
        // a value of -1 marks a value that could not be calculated, so skip appending
        if (value != NO_VALUE) {
            // Compared exactly with -1.0, so any computed value other than that marker is
            // recorded, 0 included.
            addMeasurement(value, configMeasure, agentRecord, tags, uniqueMeasure, agentTime);
        }
    }

	private double calculateDelta(MetricReferenceInterface metricReference, double currentCounterValue, double lastCounterValue, AgentRecord agentRecord,
									String tag, MeasureReferenceInterface<?> uniqueMeasureReference, long agentTime, long lastAgentTime) {
	    return calculateDeltaForHost(metricReference, currentCounterValue, lastCounterValue, agentRecord, tag, uniqueMeasureReference, agentTime, lastAgentTime, false);
    }

    /**
     * calculate delta for a dynamic measure (with single agent pid, if forHost == false) or apply needed logic for cases with aggregation over multiple agent pids (forHost == true)
     */
    private double calculateDeltaForHost(MetricReferenceInterface metricReference, double currentCounterValue, double lastCounterValue, AgentRecord agentRecord,
                                         String tag, MeasureReferenceInterface<?> reference,
                                         long agentTime, long lastAgentTime, boolean forHost) {
        double newValue = currentCounterValue;
		if (Double.isNaN(lastCounterValue)) {
			// in case we don't have a last counter value we need to request it from the state objects
			String[] specificKey = new String[6];
			specificKey[0] = reference.getKeyId();
			specificKey[1] = reference.getParentKeyId();
			specificKey[2] = reference.getAgentHost();
			specificKey[3] = reference.getAgentName();
			specificKey[4] = (tag != null ? tag : "");
			specificKey[5] = reference.isDynamic() && agentRecord != null ? Integer.toString(agentRecord.getPid()) : "";
			// For host aggregation of a non-dynamic measure, host, name and pid come from the
			// agent record so each process keeps its own previous value.
			if (forHost && ! reference.isDynamic() && agentRecord != null) {
				specificKey[2] = agentRecord.getHostName();
				specificKey[3] = agentRecord.getName();
				specificKey[5] = Integer.toString(agentRecord.getPid());
			}

            newValue = diffMetric(metricReference, specificKey, currentCounterValue);
		} else {
			// Example: current 150, last 100 gives 50; after a counter restart, current 20 and
			// last 100 would give -80 and is clamped to 0.
			newValue = currentCounterValue - lastCounterValue;
			// clamp negative deltas to 0
			if (newValue < 0) {
				newValue = 0;
			}
		}

	    // calculate delta / sec
	    if (newValue > 0 && lastAgentTime > 0) {
	        // Example: delta 50, agentTime 12000, lastAgentTime 10000 gives 2 s and 25 per second.
	        // A zero delta, a NO_VALUE last time or a non-positive span leave the value unscaled.
	        long timeSpan = agentTime - lastAgentTime;
            double timeSpanSec = timeSpan / 1000d;
            if (timeSpanSec > 0) {
                newValue = newValue / timeSpanSec;
            }
        }

        // mark as invalid so it does not get appended
        if (lastAgentTime == 0 || agentTime == lastAgentTime) {
            // This applies even when a delta was computed above, a zero delta included.
            newValue = NO_VALUE ;
        }

        return newValue;
	}
			
	@Override
	public MetricGroupReferenceInterface getSupportedMetrics() {
		return metricGroup;
	}

	/**
	 * This check is also the filter for subscribe and unsubscribe in the base class.
	 */
	@Override
	protected boolean isMeasureSupported(MeasureReferenceInterface<?> measure) {
		// only measures from our metric group
		return metricGroup.getKeyId().equals(measure.getMetricGroupKeyId());
	}

}
