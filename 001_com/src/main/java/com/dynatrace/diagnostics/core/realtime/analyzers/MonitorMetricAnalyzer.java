package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MonitorMetricEventRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.HostNameResolverInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureLookupContainerInterface;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.sdk.MonitorMeasureKey;
import com.dynatrace.diagnostics.agent.shared.TypedMeasureValue;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Feeds monitor measurements from MonitorMetricEventRecords into the aggregator. Each value goes
 * to the parent measure and, where configured, to a dynamic measure kept per host runtime id and
 * tag set.
 */
public class MonitorMetricAnalyzer extends AbstractMultiGroupAnalyzer {

	private HostNameResolverInterface hostNameResolver = null;
	/**
	 * Only the per-measurement WARNING messages below use this throttled logger, since they can
	 * repeat for every record. FINE messages use the inherited log.
	 */
	private final Logger logger = ThrottledLogger.builder(MonitorMetricAnalyzer.class.getName()).logInterval(1, TimeUnit.MINUTES).throttle(Level.WARNING).maxSize(100).build();

	public MonitorMetricAnalyzer(AnalyzerContext analyzerContext, String metricGroupKey,
								 IncidentRuleEngineInterface incidentRuleEngine,
								 HostNameResolverInterface hostNameResolver, DeltaGeneratorSupport deltaGeneratorSupport) {
		super(analyzerContext, metricGroupKey, incidentRuleEngine, "com.dynatrace.diagnostics.pdk.monitormetricgroup", null, deltaGeneratorSupport);

		this.hostNameResolver = hostNameResolver;
	}

	/**
	 * Handles an event record, which was received via the DataStoreApi.
	 */
	@Override
	protected void handleEvent(EventRecord eventRecord) {
		// Any other record type is dropped with a FINE message, and nothing is aggregated.
		if (!(eventRecord instanceof MonitorMetricEventRecord)) {
			log.log(Level.FINE, "Received eventRecord of invalid type: " + eventRecord.getClass());
			return;
		}

		processMetricRecord((MonitorMetricEventRecord) eventRecord);
	}

	private void processMetricRecord(MonitorMetricEventRecord metricRecord) {
		// we need the current host runtime id mapping in order to know which host a statement executed on
		if (hostNameResolver == null) {
			return;
		}

		// find the correct host name
		String hostName = hostNameResolver.resolveHostName(metricRecord.getHostRuntimeId());
		String currentMonitorSchedulerId = metricRecord.getMonitorScheduleId();
		// A host runtime id that the resolver cannot map skips the whole record, not just single
		// measures.
		if (hostName == null) {
			return;
		}

		for (Map.Entry<MonitorMeasureKey, TypedMeasureValue> measure : metricRecord.getMeasures().entrySet()) {
			int measureRuntimeId = measure.getKey().getMeasureRuntimeId();
			Map<String, Object> tags = measure.getKey().getTags();
			TypedMeasureValue value = measure.getValue();

			// Type 0 is dropped before the subscription lookup. Other unconvertible types are
			// caught later by the NaN check.
			if (value.getType() == 0) {
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.FINE, "Measurement with runtimeid '" + measureRuntimeId + "' has unknown type");
				}
				continue;
			}

			// Find the corresponding measurement based on the runtime id
			DynamicMeasureContainer monitorMeasure = (DynamicMeasureContainer) containersByRuntimeId.get(measureRuntimeId);
			if (monitorMeasure == null) {
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.FINE, "No measure subscription found for received runtimeid: " + measureRuntimeId);
				}
				continue;
			}

			double valueAsDouble = toDoubleValue(value);

			// skip values of types that cannot be converted
			if (Double.isNaN(valueAsDouble)) {
				continue;
			}

			MeasureReferenceInterface<?> parentMeasure = monitorMeasure.getParentMeasure();
			if (parentMeasure == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Discarded monitor measurement for measure with measure runtimeId " + measureRuntimeId + " because parent measure reference is null. System Profile name: " + systemIdProvider.getSystemId() + " Monitor name: " + currentMonitorSchedulerId);
				}
				continue;
			}

			/*
			 * consistency check: compare monitor scheduler ID received by this instance and the one from the actual measure
			 * we do not use measurements for analysis when the monitor scheduler Id diverges
			 */
			boolean idsMatching = true;
			// A record without a schedule id passes the check. Only a non-null id that differs
			// from the container's is discarded.
			if (currentMonitorSchedulerId != null) {
				idsMatching = currentMonitorSchedulerId.equals(monitorMeasure.getMonitorScheduleId());
			}
			if (!idsMatching) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Discarded monitor measurement for measure with measure runtimeId " + measureRuntimeId + " due to diverging consistency check data. Expected: '" + currentMonitorSchedulerId + "' but received: '" + monitorMeasure.getMonitorScheduleId() + "'. Such divergencies may occur during restarts of server or collector components and can be ignored in this case.");
				}
				continue;
			}

			// The lookup uses host runtime id and tags, so the same measure on another host or
			// with other tags has its own dynamic measure.
			MeasureReferenceInterface<?> targetDynaMeasure = monitorMeasure.getDynamicMeasure(metricRecord.getHostRuntimeId(), tags);

			// when we found something, check if the host has changed:
			if (targetDynaMeasure != null) {

				// the host has changed: drop the dynamic measure
				if (!targetDynaMeasure.getAgentHost().equals(hostName)) {
					// Clearing the reference makes the calls below treat the value as having no
					// dynamic measure. reportMeasure may then subscribe one for the current host.
					monitorMeasure.removeDynamicMeasure(targetDynaMeasure);
					targetDynaMeasure = null;
				} else if (targetDynaMeasure.getAgentHost() != hostName) {
					// if the measure still matches but has a different reference of the host name, then just set it
					targetDynaMeasure.setAgentHost(hostName);
				}
			}

			long timestamp = metricRecord.getTimestampForRta();
			String monitorScheduleId = ((MonitorMeasureConfig) parentMeasure.getMeasure().getConfig()).getMonitorScheduleId();

			// this will handle the parent plus possibly the dynamic measure
			reportMeasure(valueAsDouble, parentMeasure, hostName, tags, targetDynaMeasure != null, parentMeasure, timestamp);

			// this is the sub measure - we use the aggregated parent measure for delta detection then
			if (targetDynaMeasure != null) {
				// parentMeasure is passed as parentRef so that delta values can also be aggregated
				// into the parent.
				reportMeasure(valueAsDouble, targetDynaMeasure, hostName, tags, true, parentMeasure, timestamp);
			}
		}
	}

	/**
	 * Type 11 is divided by 1000, e.g. a long of 2500 becomes 2.5. Any type other than 4, 7 and 11
	 * yields NaN, which callers skip.
	 */
	private double toDoubleValue(TypedMeasureValue measureValue) {
		double valueAsDouble;
		if (measureValue.getType() == 4) {
			valueAsDouble = measureValue.getDoubleValue();
		} else if (measureValue.getType() == 7) {
			valueAsDouble = (double) measureValue.getLongValue();
		} else if (measureValue.getType() == 11) {
			valueAsDouble = measureValue.getLongValue() / 1000d;
		} else {
			valueAsDouble = Double.NaN;
		}
		return valueAsDouble;
	}

	/**
	 * createLookupContainer delegates here, so every lookup container gets this analyzer's host
	 * name resolver.
	 */
	protected DynamicMeasureContainer removeFromParentLookup(MeasureReferenceInterface<?> measureReference) {
		return new DynamicMeasureContainer(measureReference, hostNameResolver);
	}

	/**
	 * Aggregates one value into measureRef and, for a dynamic monitor config, into the matching
	 * dynamic measure. It returns early if the measure, metric reference or metric is missing.
	 * currentMeasure is a field and is overwritten on each call.
	 */
	protected void reportMeasure(double value, MeasureReferenceInterface<?> measureRef, String hostName, Map<String, Object> tags, boolean isDynaMeasure, MeasureReferenceInterface<?> parentRef, long timestamp) {
		MeasureInterface measure = measureRef.getMeasure();
		if (measure == null) {
			return;
		}

		MetricReferenceInterface metricRef = measure.getMetricReference();
		if (metricRef == null) {
			return;
		}

		MetricInterface metric = metricRef.getDataObjectReadOnly();
		if (metric == null) {
			return;
		}

		String[] deltaMeasureKeys = null;

		if (metricRef.getDataObjectReadOnly() != null && metricRef.getDataObjectReadOnly().isCalculateDelta()) {
			deltaMeasureKeys = buildDeltaKeys(measureRef, hostName, tags);
		}

		currentMeasure = measureLookUpGet(measureRef);
		if (currentMeasure != null) {
			// A dynamic monitor config without delta calculation gets the raw value. Otherwise
			// only aggregated measures get a value here, after delta calculation.
			if (measureRef.isDynamicMonitorConfig() && !metric.isCalculateDelta()) {
				aggregator.aggregate(currentMeasure, value, timestamp);
			} else if (measureRef.isAggregated()) {
				// generate the delta before aggregating
				value = diffMetric(metricRef, deltaMeasureKeys, value);
				aggregator.aggregate(currentMeasure, value, timestamp);
			}
		}

		// if we have an aggregated measurement; no sub-measures exist, so we may return now
		if (measureRef.isAggregated()) {
			return;
		}

		// check whether this measure is created dynamically during runtime, i.e. whether we do have a dynamic config and no dyna measure was found
		if (measureRef.isDynamicMonitorConfig() && !isDynaMeasure) {
			// Null means agent name or host was missing, the measure was already subscribed, or
			// the subscription returned nothing. The measure center lookup below then fetches an
			// existing measure.
			currentMeasure = subscribeDynamicMeasure(measureRef, measureRef.getAgentName(), hostName, tags);

			if (currentMeasure == null) {
				// dynamic subscribe has not returned anything; so fetch the measure from the measure center
				LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier(
						this.systemIdProvider.getSystemId(), measureRef.getKeyId(), measureRef.getAgentName(), hostName,
						measureRef.getMetricKeyId(), measureRef.getMetricSimpleDisplayName(), measureRef.getMetricGroupKeyId(), measureRef.getKeyId(),
						measureRef.getCollectorId(), measureRef.getApplication(),
						measureRef.getMeasureType(), tags);

				currentMeasure = measureCenter.getMeasure(umi);

				if (currentMeasure != null) {
					// add the measure to our local cache
					addMeasureToLocalCache(currentMeasure.getMeasureReference());
				}
			}

			// report the value to the dynamic measure
			if (currentMeasure != null) {
				// The same delta-adjusted value goes to the dynamic measure and, for delta
				// metrics, to the parent.
				double aggrValue = diffMetric(metricRef, deltaMeasureKeys, value);

				aggregator.aggregate(currentMeasure, aggrValue, timestamp);

				// for delta metrics, also aggregate the value into the parent measure
				if (metric.isCalculateDelta() && parentRef != null) {
					UniqueMeasureIdentifierInterface umii = measureLookUpGet(parentRef);
					if (umii != null) {
						aggregator.aggregate(umii, aggrValue, timestamp);
					}
				}
			}
		} else if (measureRef.isDynamic() && measureRef.getAgentHost().equals(hostName)) {
			// dynamic measure on the host the value was received from
			if (metric.isCalculateDelta()) {
				// This branch runs only for a dynamic measure whose agent host equals the host the
				// value came from. A dynamic measure for another host receives nothing.
				value = diffMetric(metricRef, deltaMeasureKeys, value);

				if (parentRef != null) {
					// re-aggregate the parent measure
					UniqueMeasureIdentifierInterface umii = measureLookUpGet(parentRef);
					if (umii != null) {
						aggregator.aggregate(umii, value, timestamp);
					}
				}
			}

			// currentMeasure here is the result of measureLookUpGet(measureRef) above.
			if (currentMeasure != null) {
				aggregator.aggregate(currentMeasure, value, timestamp);
			}
		}
	}

	/**
	 * Generates the delta keys array
	 *
	 * @param measureRef the measure reference
	 * @param hostName   the current host name
	 * @param tags       all tag key-value-pairs
	 * @return a specialized array to be used as key in the delta generator
	 */
	private String[] buildDeltaKeys(MeasureReferenceInterface<?> measureRef, String hostName, Map<String, Object> tags) {
		/*
		 * the keys consist of the measure key, the parent key, the agent host,
		 * the agent name, the host name for dynamic measures and a key-value
		 * pair for every tag
		 */

		int contextKeys = 5; // key, parent key, agent host, agent name, dynamic host

		if (tags != null) {
			// every tag adds a key and a value
			contextKeys += (tags.size() * 2);
		}

		// The length is 5 plus two per tag, e.g. 3 tags give 11 entries.
		String[] deltaMeasureKeys = new String[contextKeys];

		deltaMeasureKeys[0] = measureRef.getKeyId();
		deltaMeasureKeys[1] = measureRef.getParentKeyId();
		deltaMeasureKeys[2] = measureRef.getAgentHost();
		deltaMeasureKeys[3] = measureRef.getAgentName();
		deltaMeasureKeys[4] = measureRef.isDynamic() ? hostName : ""; // the host name is only part of the key for dynamic measures

		if (tags != null) {
			// and for all tags
			int ctxHashIndex = 5;
			for (Map.Entry<String, Object> tagPair : tags.entrySet()) {
				deltaMeasureKeys[ctxHashIndex++] = tagPair.getKey();
				// A null tag value becomes an empty string, so no slot holds null. The tag pairs
				// appear in the map's iteration order.
				deltaMeasureKeys[ctxHashIndex++] = tagPair.getValue() == null ? "" : tagPair.getValue().toString();
			}
		}

		return deltaMeasureKeys;
	}

	/**
	 * Subscribes a new dynamic measure if none is subscribed yet and the measure has a dynamic monitor config.
	 *
	 * @param measureReference that are used to create a new dyna measure instance
	 * @param agentName        the name of the actual agent/process
	 * @param hostAgentName    the name of the actual host
	 * @return the newly subscribed umi, or null if none was subscribed
	 */
	private final UniqueMeasureIdentifierInterface subscribeDynamicMeasure(MeasureReferenceInterface<?> measureReference, String agentName, String hostAgentName, Map<String, Object> tags) {
		UniqueMeasureIdentifierInterface currentMeasureUmi = null;

		if (agentName == null || hostAgentName == null) {
			return currentMeasureUmi; // don't request if missing info
		}

		String measureKey = measureReference.getKeyId();

		// reuses the query umi
		queryDynamicUmi.getMeasureReference().setAgentName(agentName);
		queryDynamicUmi.getMeasureReference().setAgentHost(hostAgentName);
		queryDynamicUmi.getMeasureReference().setKeyId(measureKey);
		queryDynamicUmi.getMeasureReference().setParentKeyId(measureReference.getParentKeyId());
		queryDynamicUmi.getMeasureReference().setMetricKeyId(measureReference.getMetricKeyId());
		queryDynamicUmi.getMeasureReference().setMetricGroupKeyId(measureReference.getMetricGroupKeyId());
		queryDynamicUmi.getMeasureReference().setTags(tags);

		// checks whether the dynamic measure has already been subscribed
		if (measureCenter.isDynamicMeasureSubscribed(queryDynamicUmi) == null && measureReference.isDynamicMonitorConfig()) {
			// measure not found, so create and subscribe it
			MeasureReferenceInterface<?> monitorDynaMeasureReference = measureReference.cloneForNewDynamicMeasure();

			monitorDynaMeasureReference.setKeyId(measureKey);
			monitorDynaMeasureReference.setAgentName(agentName);
			monitorDynaMeasureReference.setAgentHost(hostAgentName);
			monitorDynaMeasureReference.setTags(tags);

			monitorDynaMeasureReference.getMeasure().setFirstSourceGroupIdUnSynced(ClientServerConstants.ALL_AGENT_GROUPS);

			// do the final subscription
			currentMeasureUmi = subscribeMeasure(monitorDynaMeasureReference, true);
		}

		return currentMeasureUmi;
	}

	@Override
	protected MeasureLookupContainerInterface createLookupContainer(MeasureReferenceInterface mri) {
		return removeFromParentLookup(mri);
	}

}
