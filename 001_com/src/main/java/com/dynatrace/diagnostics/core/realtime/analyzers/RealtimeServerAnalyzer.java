/*
 * Turns a map of server-side metric values, keyed by QualifiedMetric, into measurements for the
 * subscribed measures whose metric group key is "dynaTrace Server". processData clears the
 * per-cycle statistic counters and walks every subscribed measure reference. Each reference is
 * routed by its metric key to memory pool, event statistics, CPU or plain and stat-counter
 * handling. Results go to the aggregator and to one StatCounter per identifier, and those counters
 * are then passed to the incident rule engine. Missing or unusable values are signalled as -1 and
 * dropped. The execution-path hooks do nothing; analyzeFromBuffer instead replays the latest
 * stored record for each measure.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.events.EventStatisticsEventRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.MemoryPoolUtils;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.EventStatisticsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class RealtimeServerAnalyzer extends RealtimeAbstractAnalyzer {
	private MetricGroupReference metricGroupReference;
	private IncidentRuleEngineInterface incidentRuleEngine;
	private TimeSeriesRecordProvider timeSeriesRecordProvider;
	/**
	 * Scratch map reused by the event statistics path, keyed by "agentName@hostName".
	 * getEventStatisticsMeasureValue clears and refills it, and writeEventStatisticMeasureValues
	 * then reads it, so it only holds data for the measure being processed.
	 */
	private Map<String, AgentRecordMeasurement> agentRecordMeasurements = new HashMap<String, AgentRecordMeasurement>(0);
	
	public RealtimeServerAnalyzer(Aggregator aggregator, TimeSeriesRecordProvider timeSeriesRecordProvider, MetricGroupReference metricGroup, IncidentRuleEngineInterface incidentRuleEngine, MeasureCenterInterface mCenter) {
		// The group name passed here is the same literal that subscribeMeasure and
		// unsubscribeMeasure compare against. ServerSystemIdProvider supplies the system id for
		// newly created identifiers.
		super(aggregator, new ServerSystemIdProvider(), "dynaTrace Server", mCenter);
		this.timeSeriesRecordProvider = timeSeriesRecordProvider;
		this.metricGroupReference = metricGroup;
		this.incidentRuleEngine = null;
		this.incidentRuleEngine = incidentRuleEngine;		
	}
	
	@Override
	protected void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {
		// dummy
	}

	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {
		// dummy
	}

	@Override
	public void analyzeExecPathEnd() {
		// dummy
	}

	@Override
	public MetricGroupReference getSupportedMetrics() {
		return metricGroupReference;
	}

	/**
	 * Always false, so execution path nodes never reach this analyzer. Its data arrives only
	 * through processData.
	 */
	@Override
	public boolean canAnalyzeNode(ExecPathNode node) {
		return false;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		return false;
	}

	/**
	 * Returns null rather than an empty collection, so this analyzer offers no default measures.
	 */
	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
		return null;
	}

	/**
	 * Accepts only measures whose metric group key id is "dynaTrace Server". Any other measure, or
	 * a reference with no data object, gets null instead of an identifier.
	 */
	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
		Measure<?> m = (Measure<?>) measureReference.getDataObjectReadOnly();
		if (m == null) {
			return null;
		}
		if (!"dynaTrace Server".equals(m.getMetricReference().getMetricGroupReference().getKeyId())) {
			return null; // not for me
		} 
		return super.subscribeMeasure(measureReference);
	}
	
	@Override
	public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean across_reboot) {
		Measure<?> m = (Measure<?>) measureReference.getDataObjectReadOnly();
		if (m == null) {
			return;
		}

		if (!"dynaTrace Server".equals(m.getMetricReference().getMetricGroupReference().getKeyId())) {
			return; // not for me
		} 
		super.unsubscribeMeasure(measureReference, across_reboot);
	}
	
	/**
	 * Reuses the registered identifier and points it at the newest reference object, or creates
	 * one with this server's system id. Either way the pair is written back into the lookup, so
	 * later calls find it.
	 */
	private UniqueMeasureIdentifier getOrCreateUmi(MeasureReference<?> newQueryMeasure)
	{
		UniqueMeasureIdentifier umi = measureLookUpGet(newQueryMeasure);
		if (umi != null) {
			umi.setMeasureReference(newQueryMeasure);
		} else {
			umi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), newQueryMeasure);
		}
		measureLookUpPut(newQueryMeasure, umi, false);
		return umi;
	}	

	/**
	 * Runs one collection cycle. Clearing statisticMeasurements first means the rule engine only
	 * sees values produced in this call.
	 */
	public synchronized void processData(Map<QualifiedMetric, Object> metricValues) {
		statisticMeasurements.clear();
		
		// Iterates the keys of the measure lookup, i.e. every currently subscribed measure
		// reference, and treats them as a list.
		List<MeasureReference<?>> localMeasures = (List<MeasureReference<?>>) (List<?>) measureLookUpKeySet();
		
		for (MeasureReference<?> measureReference : localMeasures) {
			writeMeasureValue(metricValues, measureReference);
		}
		
		// Passes all counters gathered in this cycle to the rule engine, with null and -1 as the
		// remaining arguments.
		incidentRuleEngine.processMeasurements(statisticMeasurements, null, -1);
	}

	@Override
	public synchronized void unsubscribeMeasures(boolean across_reboot) {
		super.unsubscribeMeasures(across_reboot);
	}

	/**
	 * Only "Collector Instrumentor Response Time" counts today. Its values arrive as StatCounter
	 * objects instead of Double, and the aggregator gets their min, max, count and sum.
	 */
	private boolean isStatCounterMetric(String metricKeyId) {
		/* add more stat counter metrics if needed */
		return "Collector Instrumentor Response Time".equals(metricKeyId);
	}

	/**
	 * Dispatches one measure reference by metric key. Memory pool and event statistics keys have
	 * their own writers. All other keys yield one value, which is aggregated and counted, plus
	 * optional per-source values when the reference uses dynamic configuration.
	 */
	private void writeMeasureValue(Map<QualifiedMetric, Object> metricValues, MeasureReference<?> measureReference) {
		UniqueMeasureIdentifier umi;
		double value;
		StatCounter statCounter;

		// References without a metric key are skipped before any key comparison, which would
		// otherwise fail on null.
		if (measureReference.getMetricKeyId() == null || measureReference.getKeyId().equals("")) {
			return;
		}			
		umi = null;
		
		if (measureReference.getMetricKeyId().equals("Memory Pool")) {
			writeMemoryPoolMeasureValues(metricValues, measureReference);
		} else if (measureReference.getMetricKeyId().equals("Memory Pool Utilization")) {
			writeMemoryPoolMeasureValues(metricValues, measureReference);
		} else if (measureReference.getMetricKeyId().equals("Event Statistics")) {
			writeEventStatisticMeasureValues(metricValues, measureReference);
		} else {
			// -1 is the "no value" marker, so a lookup that finds nothing leads to the early
			// return below.
			value = -1;
			statCounter = null;
			
			if(measureReference.getMetricKeyId().equals("Process CPU Utilization")) {
				value = getServerProcessUtilizationMeasureValue(metricValues, measureReference);
			} else if (isStatCounterMetric(measureReference.getMetricKeyId())) {
				// For stat counter metrics the average becomes the single value for the statistics
				// map, while the counter itself is kept for aggregation.
				statCounter = getMeasureStatCounter(metricValues, measureReference);
				if (statCounter != null) {
					value = statCounter.getAvg();
				}
			} else {
				value = getMeasureValue(metricValues, measureReference);				
			}
			
			// Values below zero cover both missing data and rejected CPU samples. No identifier is
			// created for them.
			if (value < 0) {
				return;
			}
			
			umi = getOrCreateUmi(measureReference);

			// The raw value is scaled on a base of 10000. For example, 2500 becomes 2500 / 10000 *
			// 100 = 25.0, and 12000 becomes 120, which is then capped to 100.
			if (measureReference.getMetricKeyId().equals("Collector Process CPU Utilization")) {
				/* Convert the raw value to a percentage */
				value = (value / 10000.0) * 100;
				/* Plausibility check. Insert max plausible value in case of data errors */
				if (value > 100) {
					if (localLog.isLoggable(Level.FINE)) {
						localLog.log(Level.FINE, "Received implausible value for Collector Process CPU Utilization measure:" + value + ". Truncating to max plausible value.");
					}
					value = 100.0;
				}
			}
			
			if (umi != null && value >= 0) {
				// Stat counter metrics aggregate the full counter, so min, max and count are
				// preserved. Other metrics aggregate the single value.
				if (isStatCounterMetric(measureReference.getMetricKeyId())) {
					if (statCounter != null) {
						aggregator.aggregate(umi, statCounter.getMin(), statCounter.getMax(), statCounter.getCount(), statCounter.getSum());
					}
				} else {
					aggregator.aggregate(umi, value);
				}
				addStatisticMeasurement(umi, value);
			}
			
			if (measureReference.isDynamicConfig()) {
				Map<QualifiedMetric, Object> map;
				
				// Collects every entry in this cycle's data that carries the same metric
				// reference, whatever its agent, host or group.
				map = getMetricValues(metricValues, measureReference.getMeasure().getMetricReference());
				
				for (Map.Entry<QualifiedMetric, Object> entry : map.entrySet()){
					QualifiedMetric qualifiedMetric = entry.getKey();
					
					// Entries without a concrete source name or host, or reported for all agent
					// groups, are skipped. Only specific sources are matched.
					if (qualifiedMetric.getSourceName().equals("") || qualifiedMetric.getSourceHost().equals("") || qualifiedMetric.getSourceGroup().equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
						continue; // not for me
					} 
					/*
					 * Process CPU Utilization: Not sure what to do here as dynamic collector process config.
					 * Most probable case is where the dynamic config is set for all collectors, but individual 
					 * measure here at fixture level with exact source specification, in which case this should 
					 * be still matched here
					 */
					umi = dynamicMeasureCheck(null, measureReference, qualifiedMetric.getSourceName(), qualifiedMetric.getSourceHost(), qualifiedMetric.getSourceGroup());

					if (umi != null) {
						value = -1;
						statCounter = null;
						
						if (isStatCounterMetric(measureReference.getMetricKeyId())) {
							statCounter = (StatCounter)entry.getValue();
							if (statCounter != null) {
								value = statCounter.getAvg();

								// A negative average skips this source only; the loop continues
								// with the next entry.
								if (value < 0) {
									continue;
								}
								
								/* Process CPU Utilization: Convert into % - see above for details */
								if(measureReference.getMetricKeyId().equals("Process CPU Utilization")) {
									value = (value / 10000.0) * 100;
								} else if (measureReference.getMetricKeyId().equals("Collector Process CPU Utilization")) {
									value = (value / 10000.0) * 100;
								}
								aggregator.aggregate(umi, statCounter.getMin(), statCounter.getMax(), statCounter.getCount(), statCounter.getSum());
							}
						} else {
							Double entryValue = (Double) entry.getValue();
							// A missing entry value is mapped to -1 so the check below skips it.
							value = (entryValue == null) ? -1 : entryValue;
							if (value < 0) {
								continue;
							}
							/* Process CPU Utilization: Convert into % - see above for details */
							if(measureReference.getMetricKeyId().equals("Process CPU Utilization")) {
								value = (value / 10000.0) * 100;
							} else if (measureReference.getMetricKeyId().equals("Collector Process CPU Utilization")) {
								value = (value / 10000.0) * 100;
							}
							aggregator.aggregate(umi, value);
						}
						addStatisticMeasurement(umi, value);
					}
				}
			}
		}
	}
	
	/**
	 * Expects a double[] of {cpu time delta, sample period} and returns their ratio as a
	 * percentage. For example, {0.5, 2.0} gives 0.5 / 2.0 * 100 = 25.0.
	 */
	private double getServerProcessUtilizationMeasureValue(Map<QualifiedMetric, Object> metricValues, MeasureReference<?> measureReference) {
		double[] cpuUtilizationData;
		double absoluteCpuDelta;
		double samplePeriod;
		double percentage;

		cpuUtilizationData = (double[])metricValues.get(new QualifiedMetric(measureReference.getMeasure().getMetricReference()));
		if (cpuUtilizationData == null) {
			return -1;
		}
		
		// Any other array length is logged as a warning and treated as no value.
		if (cpuUtilizationData.length != 2) {
			if (localLog.isLoggable(Level.WARNING)) {
				localLog.log(Level.WARNING, "Internal error. Received invalid cpu utilization data");
			}
			return -1;
		}
		absoluteCpuDelta = cpuUtilizationData[0];
		samplePeriod = cpuUtilizationData[1];
		
		// A zero or negative period would divide by zero or flip the sign, so it yields -1.
		if (samplePeriod <= 0) {
			return -1;
		}
		
		percentage = absoluteCpuDelta / samplePeriod * 100.0;
		
		/* Plausibility check. Insert max plausible value in case of data errors */
		if (percentage > 100) {
			if (localLog.isLoggable(Level.FINE)) {
				localLog.log(Level.FINE, "Received implausible value for Process CPU Utilization measure:" + percentage + ". Truncating to max plausible value.");
			}
			return 100.0;
		}
		return percentage;
	}
	
	@SuppressWarnings("unchecked")
	private void writeMemoryPoolMeasureValues(Map<QualifiedMetric, Object> metricValues, MeasureReference<?> measureReference) {
		MemoryPoolMeasure memoryPoolMeasure;
		UniqueMeasureIdentifier umi;
		double value;
		
		// Exact class comparison, so subclasses of MemoryPoolMeasure are rejected as well as other
		// measure types.
		if (measureReference.getMeasure().getClass() != MemoryPoolMeasure.class) {
			return;
		}
		
		umi = null;
		memoryPoolMeasure = (MemoryPoolMeasure) measureReference.getMeasure();		

		// The metric's value is a map from (jvm, pool, attribute) keys to Doubles, and only this
		// measure's entry is read from it.
		value = 
			getMemoryPoolMeasureValue(
				(HashMap<MemoryPoolUtils.MemoryPoolMeasurementKey, Double>)
				metricValues.get(new QualifiedMetric(memoryPoolMeasure.getMetricReference())), 
				memoryPoolMeasure);

		if (value < 0) {
			return;
		}
		
		umi = getOrCreateUmi(measureReference);
		aggregator.aggregate(umi, value);
		addStatisticMeasurement(umi, value);
	}
	
	@SuppressWarnings("unchecked")
	private void writeEventStatisticMeasureValues(Map<QualifiedMetric, Object> metricValues, MeasureReference<?> measureReference) {
		ArrayList<EventStatisticsEventRecord> eventStatisticEventRecords;
		UniqueMeasureIdentifier umi;
		
		Measure<?> m = (Measure<?>) measureReference.getDataObjectReadOnly();
		eventStatisticEventRecords = (ArrayList<EventStatisticsEventRecord>)metricValues.get(new QualifiedMetric(m.getMetricReference()));
		
		getEventStatisticsMeasureValue(eventStatisticEventRecords, measureReference);
		
		for (AgentRecordMeasurement agentRecordMeasurement: agentRecordMeasurements.values()) {
			// Skips entries with no usable value or no agent.
			if (agentRecordMeasurement.getMeasurement() < 0 || agentRecordMeasurement.getAgentRecord() == null) {
				continue;
			}
			
			AgentRecord agentRecord = agentRecordMeasurement.getAgentRecord();
			double value = agentRecordMeasurement.getMeasurement();
			// The clone carries the agent's group, name and host, so the matching methods can
			// compare it against the subscribed measure without changing that measure.
			MeasureReference<?> lookupMeasureReference = measureReference.clone();
			Measure<?> lookupMeasure = lookupMeasureReference.getMeasure();
			
			lookupMeasure.setFirstSourceGroupId(agentRecord.getAgentGroup());
			lookupMeasureReference.setAgentName(agentRecord.getName());
			lookupMeasureReference.setAgentHost(agentRecord.getHostName());

			boolean matches;			
			matches = m.matchesSourceGroup(lookupMeasure);
			if (!matches) {
				continue;
			}
				
			umi = null;
			
			// Dynamic measures also require an exact agent and host match before the registered
			// identifier is fetched.
			if (measureReference.isDynamic()) {
				matches = measureReference.matchesAgentHostExact(lookupMeasureReference);
				if (!matches) {
					continue;
				}
				
				umi = measureLookUpGet(measureReference);
				addMeasurement(value, measureReference, agentRecord, umi);
			} else {
				// The non-dynamic branch passes the measurement twice: first with a null
				// identifier, then with the one from the lookup.
				addMeasurement(value, measureReference, agentRecord, umi);

				umi = measureLookUpGet(measureReference);
				addMeasurement(value, measureReference, agentRecord, umi);
			}
		}
	}
	
	/**
	 * Fills agentRecordMeasurements with one value per agent record for the measure's event id.
	 * The result is stored in the shared field, not returned.
	 */
	private void getEventStatisticsMeasureValue(ArrayList<EventStatisticsEventRecord> eventStatisticEventRecords, MeasureReference<?> measure) {
		Map<String, AgentRecordMeasurement> agentRecordMeasurements;
		AgentRecordMeasurement agentRecordMeasurement;
		AgentRecord agentRecord;
		boolean matchSimple;
		boolean matchExact;
		

		agentRecordMeasurements = this.agentRecordMeasurements;
		agentRecordMeasurements.clear();

		// The map is cleared before this type check, so a measure that is not an
		// EventStatisticsMeasure leaves it empty and nothing is written.
		if (((CoreMeasure)measure.getDataObjectReadOnly()).getClass() != EventStatisticsMeasure.class) {
			return;
		}
		
		double value = 0.0;
		String key;
		int sentEvents = 0;
		EventStatisticsMeasure eventStatisticsMeasure = (EventStatisticsMeasure) measure.getDataObjectReadOnly();
		if (eventStatisticEventRecords == null) {
			return;
		}
		Iterator<EventStatisticsEventRecord> recordIterator = eventStatisticEventRecords.iterator();
		while (recordIterator.hasNext()) {
			EventStatisticsEventRecord record = recordIterator.next();
			value = 0.0;
			sentEvents = 0;
			// Records from the same agent and host share a key. The value stored for an earlier
			// record is the starting point for the next one, so sums carry over.
			key = "" + record.getAgentRecord().getName() + "@" + record.getAgentRecord().getHostName();
			
			agentRecordMeasurement = agentRecordMeasurements.get(key);
			if (agentRecordMeasurement != null) {
				value = agentRecordMeasurement.getMeasurement();
			}
		
			/*
			 * Filter agent
			 */
			agentRecord = record.getAgentRecord();	
			// A measure with no agent name and no host matches every agent. Otherwise both must
			// equal the record's name and host.
			matchSimple = ((measure.getAgentName() == null || measure.getAgentName().equals("")) && 
				(measure.getAgentHost() == null || measure.getAgentHost().equals("")));
		
			matchExact = !matchSimple && 
				(measure.getAgentName().equals(agentRecord.getName())) &&
				(measure.getAgentHost().equals(agentRecord.getHostName()));
		
			if (matchSimple || matchExact) {
				/*
				 * Lookup event
				 */
				for (int idx = 0; idx < record.statisticValues.length; idx += 4) {
					if (eventStatisticsMeasure.getEventId() == record.statisticValues[idx]) {
						if (eventStatisticsMeasure.getValueType() == EventStatisticsMeasure.ValueType.sent) {
							value += (double) record.statisticValues[idx + 1];
							
						} else if (eventStatisticsMeasure.getValueType() == EventStatisticsMeasure.ValueType.skipped) {
							value += (double) record.statisticValues[idx + 2];
							
						} else if (eventStatisticsMeasure.getValueType() == EventStatisticsMeasure.ValueType.averageSize) {
							value += (double) record.statisticValues[idx + 3];
							// For averageSize the size slot is summed and the sent count from the
							// same group is kept as the divisor.
							sentEvents += record.statisticValues[idx + 1];
						}
						break;
					}
				}
			}
		
		/*
		 * last filter: type
		 */
			if (eventStatisticsMeasure.getValueType() == EventStatisticsMeasure.ValueType.averageSize && sentEvents > 0) {
				value /= (double) sentEvents;
			}
		
			if (agentRecordMeasurement == null) {
				agentRecordMeasurement = new AgentRecordMeasurement();
			}
			// Every record stores an entry, even one that failed the agent filter. In that case
			// the entry keeps the carried or zero value.
			agentRecordMeasurement.update(value, record.getAgentRecord());
			
			agentRecordMeasurements.put(key, agentRecordMeasurement);
		}
	}
	
	
	/**
	 * Builds the lookup key from jvm, pool and attribute ids. It returns -1 when the metric
	 * delivered no map or the map has no entry for the key.
	 */
	private double getMemoryPoolMeasureValue(HashMap<MemoryPoolUtils.MemoryPoolMeasurementKey, Double> measurements, MemoryPoolMeasure memoryPoolMeasure)
	{
		MemoryPoolUtils.MemoryPoolMeasurementKey queryKey;
		Double value;
		
		queryKey = new MemoryPoolUtils.MemoryPoolMeasurementKey(memoryPoolMeasure.getJvmId(), memoryPoolMeasure.getPoolId(), memoryPoolMeasure.getPoolAttributeId());
		if (measurements == null) {
			return -1;
		}
		value = measurements.get(queryKey);
		if (value == null) {
			return -1;
		}
		return value;
	}
	
	/**
	 * The lookup key combines the reference's agent name and host with the measure's first source
	 * group and metric. A value is only found when all four match what the data source used.
	 */
	private double getMeasureValue(Map<QualifiedMetric, Object> metricValues, MeasureReference<?> measureReference)
	{
		Measure<?> m;
		QualifiedMetric pk;
		Double value;

		m = measureReference.getMeasure();
		
		pk = new QualifiedMetric(measureReference.getAgentName(), measureReference.getAgentHost(), m.getFirstSourceGroupId(), m.getMetricReference());
		
		value = (Double)metricValues.get(pk);
		if (value == null) {
			return -1;
		}
		return value;
	}

	/**
	 * Returns a new map that holds only the entries for the given metric reference. The input map
	 * is not modified.
	 */
	private Map<QualifiedMetric,Object> getMetricValues(Map<QualifiedMetric, Object> metricValues, MetricReference metricReference) {
		Map<QualifiedMetric, Object> qualifiedMetrics;
		QualifiedMetric qualifiedMetric;
		Object object;		
		
		qualifiedMetrics = new HashMap<QualifiedMetric, Object>();

		for (Map.Entry<QualifiedMetric, Object> entry : metricValues.entrySet()){
			qualifiedMetric = entry.getKey();
			object = entry.getValue();
			
			if (qualifiedMetric.getMetricReference().equals(metricReference)) {
				qualifiedMetrics.put(qualifiedMetric, object);
			}
		}

		return qualifiedMetrics;
	}

	/**
	 * Uses the same four-part key as getMeasureValue, but returns the raw StatCounter, which may
	 * be null.
	 */
	private StatCounter getMeasureStatCounter(Map<QualifiedMetric, Object> metricValues, MeasureReference<?> measureReference) {
		Measure<?> m;
		QualifiedMetric pk;

		m = measureReference.getMeasure();

		pk = new QualifiedMetric(measureReference.getAgentName(), measureReference.getAgentHost(), m.getFirstSourceGroupId(), m.getMetricReference());

		return (StatCounter)metricValues.get(pk);
	}
	
	@Override
	protected void addStatisticMeasurement(UniqueMeasureIdentifier umi, double measurement) {
    	StatCounter statCounter = statisticMeasurements.get(umi);
    	if (statCounter == null) {
    		statCounter = new StatCounter();
    	}
    	statCounter.add(measurement);
        statisticMeasurements.put(umi, statCounter);
	}

	/**
	 * Replays stored data instead of live values. For each subscribed measure, the latest
	 * statistical record's average is added as a path measurement.
	 */
	public void analyzeFromBuffer() {
		for (MeasureReference<?> measureRef : (List<MeasureReference<?>>) (List<?>) measureLookUpKeySet() ) {
			addMeasurementFromBuffer(measureRef);
		}
	}

	private void addMeasurementFromBuffer(MeasureReference<?> measureRef) {
		UniqueMeasureIdentifier umi = measureLookUpGet(measureRef);
		// Measures without an identifier or without a stored record are skipped.
		StatisticalRecord record = (umi == null) ? null : timeSeriesRecordProvider.getLatestStatisticalRecord(umi);
		if (record != null) {
			addPathMeasurement(umi, record.getAvg());
		}
	}

	private static class AgentRecordMeasurement {
		/**
		 * Sentinel meaning "no value". The event statistics writer skips entries that still carry
		 * it.
		 */
		final private static double UNDEF = -1;
		
		double measurement = UNDEF;
		AgentRecord agentRecord = null;

		public AgentRecordMeasurement() {
		}
		
		public double getMeasurement() {
			return measurement;
		}

		public AgentRecord getAgentRecord() {
			return agentRecord;
		}

		public void update(double measurement, AgentRecord agentRecord) {
			this.measurement = measurement;
			this.agentRecord = agentRecord;
		}
		
		/**
		 * Resets the entry to the sentinel and drops the agent.
		 */
		public void clear() {
			measurement = UNDEF;
			agentRecord = null;
		}
	}
}
