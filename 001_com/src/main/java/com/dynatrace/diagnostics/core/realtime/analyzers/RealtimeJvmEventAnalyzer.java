package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.GarbageCollectionDataEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.JvmMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MemoryPoolEventRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.GarbageCollectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.GarbageCollectionMeasureConfig;
import com.dynatrace.diagnostics.global.MeasureConfigType;
import com.dynatrace.diagnostics.global.MemoryPoolMeasureConfig;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * Receives single real time monitoring events and forwards them to the
 * connected measures. Besides memory pool and specific garbage collector
 * measures, each measure is addressed to one of the following metrics:<br>
 * - Thread Count<br>
 * - Committed Memory<br>
 * - Max Memory<br>
 * - Used Memory<br>
 * - Memory Utilization<br>
 * - Loaded Classes<br>
 * - Unloaded Classes<br>
 * - CPU Process Time<br>
 * - CPU Process Utilization<br>
 * - Total GC Activations<br>
 * - Total GC Collection Time<br>
 * - Total GC Utilization
 */
public class RealtimeJvmEventAnalyzer extends
		RealtimeAbstractCyclicEventAnalyzer {
	private MetricGroupReference metricGroupReference = null;

	/**
	 * Stores all measure that are connected to the memory pool events.
	 */
	Map<Integer, HashSet<MeasureReference<MemoryPoolMeasureConfig>>> memoryPoolKey2Measures;

	/**
	 * Stores all measure that are connected to the GC events.
	 */
	Map<Integer, HashSet<MeasureReference<GarbageCollectionMeasureConfig>>> garbageCollectorKey2Measures;

	/**
	 * Stores all measure that are connected to the JVM events organized by the
	 * metric name. For example Thread Count metric is a key in the map.
	 */
	Map<String, HashSet<MeasureReference<?>>> metricName2Measures;

	/**
	 * Delta generator for the specific gc activations/collection time values.
	 */
	private DeltaGeneratorExt deltaSpecificGcData = new DeltaGeneratorExt();

	/**
	 * Initializes all member fields.
	 */
	public RealtimeJvmEventAnalyzer(Aggregator aggregator,
			TimeSeriesRecordProvider timeSeriesRecordProvider,
			SystemIdAware systemIdProvider,
			MetricGroupReference metricGroupRef,
			IncidentRuleEngineInterface incidentRuleEngine,
			MeasureCenterInterface measureCenter) {
		// metricGroupRef must not be null, because its key id is read here and it is also kept as
		// the metric group.
		super(aggregator, timeSeriesRecordProvider, systemIdProvider,
				metricGroupRef.getKeyId(), incidentRuleEngine, measureCenter);
		this.memoryPoolKey2Measures = new HashMap<Integer, HashSet<MeasureReference<MemoryPoolMeasureConfig>>>();
		this.garbageCollectorKey2Measures = new HashMap<Integer, HashSet<MeasureReference<GarbageCollectionMeasureConfig>>>();
		this.metricName2Measures = new HashMap<String, HashSet<MeasureReference<?>>>();
		this.metricGroupReference = metricGroupRef;
	}

	/**
	 * This method handles newly available event data and distributes them to
	 * the connected {@link Measure} instances, depending on the type of the
	 * event record.
	 */
	@Override
	public void addMeasurements(EventRecord eventRecord) {
		// Dispatch compares exact classes, so subclasses of these records are not forwarded.
		if (eventRecord.getClass() == MemoryPoolEventRecord.class) {
			addMemoryPoolMeasurements((MemoryPoolEventRecord) eventRecord);
		}
		if (eventRecord.getClass() == GarbageCollectionDataEventRecord.class) {
			addGarbageCollectionDataMeasurements((GarbageCollectionDataEventRecord) eventRecord);
		}
		if (eventRecord.getClass() == JvmMetricEventRecord.class) {
			addJvmMeasurements((JvmMetricEventRecord) eventRecord);
		}
	}

	/**
	 * This method adds all measurements from the specified event to each
	 * connected measures.
	 */
	public synchronized void addJvmMeasurements(JvmMetricEventRecord eventRecord) {
		// Each value reaches only the measures subscribed under exactly this metric name. A name
		// without subscribers is skipped.
		addMeasurements(eventRecord.threadCount,
				metricName2Measures.get("Thread Count"),
				eventRecord.getAgentRecord());

		addMeasurements(eventRecord.totalMemory / 1024.0,
				metricName2Measures.get("Committed Memory"),
				eventRecord.getAgentRecord());

		addMeasurements(eventRecord.maxMemory / 1024.0,
				metricName2Measures.get("Max Memory"),
				eventRecord.getAgentRecord());

		// Used is committed minus free, divided by 1024, e.g. (262144000 - 104857600) / 1024 =
		// 153600.
		addMeasurements((eventRecord.totalMemory - eventRecord.freeMemory)
				/ 1024.0, metricName2Measures.get("Used Memory"),
				eventRecord.getAgentRecord());

		// Guards the division. When maxMemory is zero or negative, or committed or free memory is
		// unavailable (-1), no utilization value is reported.
		if (eventRecord.maxMemory > 0 && eventRecord.totalMemory > -1 && eventRecord.freeMemory > -1) {
			addMeasurements(
					(double) (eventRecord.totalMemory - eventRecord.freeMemory)
							/ eventRecord.maxMemory * 100.0,
					metricName2Measures.get("Memory Utilization"),
					eventRecord.getAgentRecord());
		}

		addMeasurements(eventRecord.loadedClasses,
				metricName2Measures.get("Loaded Classes"),
				eventRecord.getAgentRecord());

		addMeasurements(eventRecord.unloadedClasses,
				metricName2Measures.get("Unloaded Classes"),
				eventRecord.getAgentRecord());

		// The key combines the metric name and the agent, so each agent keeps its own baseline for
		// the cumulative counter. The division below turns the nanosecond delta into milliseconds.
		double cpuProcessTimeDelta = diff("CPU Process Time|"
				+ eventRecord.getAgentRecord().toString(),
				eventRecord.javaProcessCpuTime);
		// Nano to millis conversion
		cpuProcessTimeDelta /= 1000000.0;

		addMeasurements(cpuProcessTimeDelta,
				metricName2Measures.get("CPU Process Time"),
				eventRecord.getAgentRecord());

		// retrieve nr of processors property from the agent record
		Properties properties = eventRecord.getAgentRecord().getProperties();
		String nrOfProcessorsAsString = properties
				.getProperty("runtime.processors");
		double nrOfProcessors = 1;
		try {
			if (nrOfProcessorsAsString != null) {
				nrOfProcessors = Double.parseDouble(nrOfProcessorsAsString);
			}
		} catch (NumberFormatException e) {
			if (log.isLoggable(Level.WARNING)) {
				log.warning("Received invalid nr of processors string:"
						+ nrOfProcessorsAsString);
			}
		}

		double cpuProcessPercentage = 0;
		if (cpuProcessTimeDelta > 0) {
			// Worked example: a 2000 ms delta with 2 processors gives 2000 / 200 = 10. The
			// processor count stays 1 when the property is missing or unparsable. A value of "0"
			// yields infinity, which the clamp below turns into 100.
			cpuProcessPercentage = cpuProcessTimeDelta / (100.0 * nrOfProcessors);
		}
		// make sure that cpuProcessPercentage is never > 100%
		if (cpuProcessPercentage > 100) {
			cpuProcessPercentage = 100;
		}

		addMeasurements(cpuProcessPercentage,
				metricName2Measures.get("CPU Process Utilization"),
				eventRecord.getAgentRecord());

		double gcActivationsDelta = diff("Total GC Activations|"
				+ eventRecord.getAgentRecord().toString(),
				eventRecord.gcActivations);
		addMeasurements(gcActivationsDelta,
				metricName2Measures.get("Total GC Activations"),
				eventRecord.getAgentRecord());

		double gcCollectionTimeDelta = diff("Total GC Collection Time|"
				+ eventRecord.getAgentRecord().toString(),
				eventRecord.gcCollectionTime);
		addMeasurements(gcCollectionTimeDelta,
				metricName2Measures.get("Total GC Collection Time"),
				eventRecord.getAgentRecord());

		// Only three combinations report a value. If both deltas are positive, GC time is given as
		// a percent of CPU time, e.g. 50 / 400 * 100 = 12.5. If both are zero, 0 is reported. If
		// there is GC time but no CPU time, 100 is reported. Any other combination, such as CPU
		// time with no GC time, reports nothing.
		if (cpuProcessTimeDelta > 0 && gcCollectionTimeDelta > 0) {
			double percent = gcCollectionTimeDelta / cpuProcessTimeDelta * 100.00;
			addMeasurements(percent,
					metricName2Measures.get("Total GC Utilization"),
					eventRecord.getAgentRecord());
		} else if (cpuProcessTimeDelta == 0 && gcCollectionTimeDelta == 0) {
			addMeasurements(0, metricName2Measures.get("Total GC Utilization"),
					eventRecord.getAgentRecord());
		} else if (cpuProcessTimeDelta == 0 && gcCollectionTimeDelta > 0) {
			addMeasurements(100, metricName2Measures.get("Total GC Utilization"),
					eventRecord.getAgentRecord());
		}
	}

	/**
	 * Extract all data from the specified event and add them as measurements to
	 * all connected measures.
	 */
	private void addMemoryPoolMeasurements(MemoryPoolEventRecord eventRecord) {
		byte nrOfPools = eventRecord.getNrOfPools();
		long[] measures = eventRecord.getMemoryPoolState();
		// Loop over all memory pools
		final int ATTRIBUTE_NR = 4;
		// Each pool takes four consecutive longs: its id, then three values. The values are read
		// in reverse order, so measures[i+3] becomes attribute 0, measures[i+2] attribute 1 and
		// measures[i+1] attribute 2. The array must hold at least nrOfPools * 4 entries, and a
		// zero or negative count forwards nothing.
		for (int i = 0; i < nrOfPools * ATTRIBUTE_NR; i = i + ATTRIBUTE_NR) {
			long[] values = new long[3];
			values[0] = measures[i + 3];
			values[1] = measures[i + 2];
			values[2] = measures[i + 1];

			for (int j = 0; j < values.length; j++) {
				Integer memoryPoolId = new Integer(getMemoryPoolId(
						eventRecord.getJvmId(), (byte) measures[i],
						(byte) j));

				addMeasurements(values[j] / 1024.0,
						memoryPoolKey2Measures.get(memoryPoolId),
						eventRecord.getAgentRecord());
			}

			// percentage is reported as pool attribute 3
			if (values[1] != 0) {
				// Attribute 3 is attribute 0 as a percentage of attribute 1, e.g. 512 / 1024 * 100
				// = 50.0. It is not reported when attribute 1 is zero.
				double percentage = ((double) values[0]) / values[1] * 100.0;
				Integer memoryPoolId = new Integer(getMemoryPoolId(
						eventRecord.getJvmId(), (byte) measures[i], (byte) 3));
				addMeasurements(percentage,
						memoryPoolKey2Measures.get(memoryPoolId),
						eventRecord.getAgentRecord());
			}
		}
	}

	private void addGarbageCollectionDataMeasurements(
			GarbageCollectionDataEventRecord eventRecord) {
		byte nrOfGCs = eventRecord.getNrOfGCs();
		long[] measures = eventRecord.getGarbageCollectorState();
		double value = 0;
		// the agent record string is kept as prefix of the delta keys of all
		// garbage collectors, only the suffix is replaced per key
		StringBuilder sb = new StringBuilder();
		String agentRecordString = eventRecord.getAgentRecord().toString();
		sb.append(agentRecordString);

		// Loop over all garbage collectors, values are written sequentially
		// into measures-array
		final int ATTRIBUTE_NR = 3;
		for (int i = 0; i < nrOfGCs * ATTRIBUTE_NR; i = i + ATTRIBUTE_NR) {
			byte garbageCollectorId = (byte) measures[i];
			// Trims back to the agent prefix, so each key is the agent string plus the collector
			// id plus the metric name. This keeps baselines separate per agent and per collector.
			sb.delete(agentRecordString.length(), sb.length());
			sb.append(garbageCollectorId);
			sb.append("Specific GC Activations");
			// The baseline check must come before diff, which stores the new value. The first
			// sample of each collector only seeds the baseline and is not forwarded.
			boolean hasDelta = deltaSpecificGcData.hasLastValue(sb.toString());
			value = deltaSpecificGcData.diff(sb.toString(),
					measures[i + 1]);
			if (hasDelta) {
				Integer garbabageCollectionMeasureKey = getGarbageCollectionId(
						eventRecord.getJvmId(), garbageCollectorId,
						"Specific GC Activations");

				addMeasurements(
						value,
						garbageCollectorKey2Measures
								.get(garbabageCollectionMeasureKey),
						eventRecord.getAgentRecord());
			}
			
			sb.delete(agentRecordString.length(), sb.length());
			sb.append(garbageCollectorId);
			sb.append("Specific GC Collection Time");
			hasDelta = deltaSpecificGcData.hasLastValue(sb.toString());
			value = deltaSpecificGcData.diff(sb.toString(),
					measures[i + 2]);

			if (hasDelta) {
				Integer garbabageCollectionMeasureKey = getGarbageCollectionId(
						eventRecord.getJvmId(), garbageCollectorId,
						"Specific GC Collection Time");
				addMeasurements(
						value,
						garbageCollectorKey2Measures
								.get(garbabageCollectionMeasureKey),
						eventRecord.getAgentRecord());
			}
		}
	}

	/**
	 * Forwards the retrieved double value to all given measures that match the
	 * source group of the agent record. Dynamic measures additionally have to
	 * match the agent host exactly.
	 */
	private void addMeasurements(final double sourceValue,
			final Set<? extends MeasureReference<?>> measureReferences,
			final AgentRecord agentRecord) {

		if (measureReferences == null || measureReferences.size() == 0) {
			return;
		}

		// Iterates over a copy, so changes to the subscribed set made while values are forwarded
		// do not affect this loop.
		List<? extends MeasureReference<?>> localMeasureReferences = new ArrayList<MeasureReference<?>>(
				measureReferences);

		for (MeasureReference<?> measureReference : localMeasureReferences) {
			// lookupMeasureReference is just used for lookup
			MeasureReference<?> lookupMeasureReference = measureReference
					.clone();

			// The clone receives the agent's group, name and host and serves only as the
			// comparison target. An agent without a group is matched as ALL_AGENT_GROUPS.
			AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
			if (agentRecord.getAgentGroup() != null) {
				sourceGroupId = agentRecord.getAgentGroup();
			}
			lookupMeasureReference.getMeasure().setFirstSourceGroupId(
					sourceGroupId);

			// Match simplified agent host names/agent names:
			lookupMeasureReference.setAgentName(agentRecord.getName());
			lookupMeasureReference.setAgentHost(agentRecord.getHostName());

			if (!measureReference.getMeasure().matchesSourceGroup(
					lookupMeasureReference.getMeasure())) {
				continue;
			}

			UniqueMeasureIdentifier localUmi = null;
			// A dynamic measure needs an exact host match and gets one value with its looked-up
			// identifier. A non-dynamic measure gets the value twice, first with a null
			// identifier.
			if (measureReference.isDynamic()) {

				// also checks simplified agent host names
				if (measureReference.matchesAgentHostExact(lookupMeasureReference)) {

					localUmi = measureLookUpGet(measureReference);
					addMeasurement(sourceValue, measureReference, agentRecord,
							localUmi);
				}
			} else {
				// non dynamic measures are added once without and once with
				// their looked up unique measure identifier
				addMeasurement(sourceValue, measureReference, agentRecord,
						localUmi);

				localUmi = measureLookUpGet(measureReference);
				addMeasurement(sourceValue, measureReference, agentRecord,
						localUmi);
			}
		}

	}

	/**
	 * Handles subscription by storing all measures sorted by the connected
	 * memory pool measures or GC measures according to their id. This is done
	 * for better processing of incoming data.
	 */
	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(
			MeasureReference<?> aMeasureReference) {
		Measure<?> aMeasure = aMeasureReference.getMeasure();
		if ((aMeasure != null)
				&& (aMeasure.getConfig() != null)
				&& (aMeasure.getConfig().getMeasureConfigType() == MeasureConfigType.MemoryPoolMeasureConfig)) {
			MemoryPoolMeasure memoryPoolMeasure = (MemoryPoolMeasure) aMeasure;
			int memoryPoolId = memoryPoolMeasure.getJvmId();
			memoryPoolId = memoryPoolId << 8;
			memoryPoolId += memoryPoolMeasure.getPoolId();
			memoryPoolId = memoryPoolId << 8;
			memoryPoolId += memoryPoolMeasure.getPoolAttributeId();
			Integer memoryPoolKey = new Integer(
					getMemoryPoolId(memoryPoolMeasure.getJvmId(),
							memoryPoolMeasure.getPoolId(),
							memoryPoolMeasure.getPoolAttributeId()));

			HashSet<MeasureReference<MemoryPoolMeasureConfig>> memoryPoolMeasures = memoryPoolKey2Measures
					.get(memoryPoolKey);

			// There are no entries to the memory pool measures yet, create a
			// new set
			if (memoryPoolMeasures == null) {
				memoryPoolMeasures = new HashSet<MeasureReference<MemoryPoolMeasureConfig>>();
				memoryPoolKey2Measures.put(memoryPoolKey, memoryPoolMeasures);
			}

			// If the new measure is already subscribed, remove the old one
			if (memoryPoolMeasures.contains(aMeasureReference)) {
				// HashSet.add keeps an existing equal element, so the old entry is removed first
				// so that the new reference instance is the one stored.
				memoryPoolMeasures.remove(aMeasureReference);
			}
			@SuppressWarnings("unchecked")
			MeasureReference<MemoryPoolMeasureConfig> aMeasureReferenceCast = (MeasureReference<MemoryPoolMeasureConfig>) aMeasureReference;
			memoryPoolMeasures.add(aMeasureReferenceCast);

		} else if ((aMeasure != null)
				&& (aMeasure.getConfig() != null)
				&& (aMeasure.getConfig().getMeasureConfigType() == MeasureConfigType.GarbageCollectionMeasureConfig)) {
			GarbageCollectionMeasure garbageCollectionMeasure = (GarbageCollectionMeasure) aMeasure;
			// The metric key id is passed as the name, so only a key id equal to "Specific GC
			// Collection Time" gets the collection time slot. All other key ids share the
			// activations slot.
			Integer garbageCollectionKey = new Integer(
					getGarbageCollectionId(
							garbageCollectionMeasure.getJvmId(),
							garbageCollectionMeasure.getGarbageCollectorId(),
							garbageCollectionMeasure.getMetricReference()
									.getKeyId()));
			HashSet<MeasureReference<GarbageCollectionMeasureConfig>> garbageCollectionMeasures = garbageCollectorKey2Measures
					.get(garbageCollectionKey);

			// There are no entries to garbage collection measures yet, create a
			// new set
			if (garbageCollectionMeasures == null) {
				garbageCollectionMeasures = new HashSet<MeasureReference<GarbageCollectionMeasureConfig>>();
				garbageCollectorKey2Measures.put(garbageCollectionKey,
						garbageCollectionMeasures);
			}

			// If the new measure is already subscribed, remove the old one
			if (garbageCollectionMeasures.contains(aMeasureReference)) {
				garbageCollectionMeasures.remove(aMeasureReference);
			}

			@SuppressWarnings("unchecked")
			MeasureReference<GarbageCollectionMeasureConfig> aMeasureReferenceCast = (MeasureReference<GarbageCollectionMeasureConfig>) aMeasureReference;
			garbageCollectionMeasures.add(aMeasureReferenceCast);
		} else {

			// addJvmMeasurements looks these sets up by literal metric names, so a measure only
			// receives values when its metric key id equals one of those names.
			HashSet<MeasureReference<?>> measures = metricName2Measures
					.get(aMeasureReference.getMetricKeyId());

			if (measures == null) {
				measures = new HashSet<MeasureReference<?>>();
				
			}else if(measures.contains(aMeasureReference)){
				measures.remove(aMeasureReference);
			}
			measures.add(aMeasureReference);
			
			metricName2Measures.put(aMeasureReference.getMetricKeyId(),
					measures);
		}

		return super.subscribeMeasure(aMeasureReference);
	}

	/**
	 * This method removes the link between MeasureConfig <->
	 * AbstractEventRecordAnalyzer if measure is no longer connected.
	 */
	@Override
	public synchronized void unsubscribeMeasure(
			MeasureReference<?> measureReference, boolean remove) {
		Measure<?> measure = measureReference.getMeasure();

		super.unsubscribeMeasure(measureReference, remove);

		if (measure != null) {

			// Dispatch here is by exact class, while subscribeMeasure dispatches by config type.
			// An entry is only found again when the measure's class matches the class its config
			// type was cast to.
			if (measure.getClass() == MemoryPoolMeasure.class) {
				MemoryPoolMeasure memoryPoolMeasure = (MemoryPoolMeasure) measure;
				Integer memoryPoolId = new Integer(getMemoryPoolId(
						memoryPoolMeasure.getJvmId(),
						memoryPoolMeasure.getPoolId(),
						memoryPoolMeasure.getPoolAttributeId()));
				HashSet<MeasureReference<MemoryPoolMeasureConfig>> memoryPoolMeasures = memoryPoolKey2Measures
						.get(memoryPoolId);
				if (memoryPoolMeasures != null
						&& memoryPoolMeasures.contains(measureReference)) {
					memoryPoolMeasures.remove(measureReference);
					// Removing a dynamic config also removes every dynamic reference in the same
					// set whose parent key equals its own key.
					if (measureReference.isDynamicConfig()) {
						// delete all measures that are attached to this
						// MeasureRef:
						Iterator<MeasureReference<MemoryPoolMeasureConfig>> memoryPoolMeasuresIt = memoryPoolMeasures
								.iterator();
						while (memoryPoolMeasuresIt.hasNext()) {
							MeasureReference<MemoryPoolMeasureConfig> memoryPoolMeasureReference = memoryPoolMeasuresIt
									.next();
							if (memoryPoolMeasureReference.isDynamic()
									&& memoryPoolMeasureReference
											.getParentKeyId().equals(
													measureReference.getKeyId())) {
								memoryPoolMeasuresIt.remove();
							}
						}
					}
					// Empty sets are dropped, so later lookups return null and forwarding returns
					// early.
					if (memoryPoolMeasures.size() == 0) {
						memoryPoolKey2Measures.remove(memoryPoolId);
					}
				}

			} else if (measure.getClass() == GarbageCollectionMeasure.class) {
				GarbageCollectionMeasure garbageCollectionMeasure = (GarbageCollectionMeasure) measure;
				Integer garbageCollectorId = new Integer(getGarbageCollectionId(
						garbageCollectionMeasure.getJvmId(),
						garbageCollectionMeasure.getGarbageCollectorId(),
						garbageCollectionMeasure.getMetricReference()
								.getKeyId()));
				HashSet<MeasureReference<GarbageCollectionMeasureConfig>> garbageCollectionMeasures = garbageCollectorKey2Measures
						.get(garbageCollectorId);

				if (garbageCollectionMeasures != null
						&& garbageCollectionMeasures.contains(measureReference)) {
					garbageCollectionMeasures.remove(measureReference);

					if (measureReference.isDynamicConfig()) {
						// delete all measures that are attached to this
						// MeasureRef:
						Iterator<MeasureReference<GarbageCollectionMeasureConfig>> garbageCollectionMeasuresIt = garbageCollectionMeasures
								.iterator();
						while (garbageCollectionMeasuresIt.hasNext()) {
							MeasureReference<GarbageCollectionMeasureConfig> garbageCollectionMeasureReference = garbageCollectionMeasuresIt
									.next();
							if (garbageCollectionMeasureReference.isDynamic()
									&& garbageCollectionMeasureReference
											.getParentKeyId().equals(
													measureReference.getKeyId())) {
								garbageCollectionMeasuresIt.remove();
							}
						}
					}
					if (garbageCollectionMeasures.size() == 0) {
						garbageCollectorKey2Measures.remove(garbageCollectorId);
					}
				}
			} else {

				HashSet<MeasureReference<?>> measures = metricName2Measures
						.get(measureReference.getMetricKeyId());

				if (measures != null && measures.contains(measureReference)) {
					measures.remove(measureReference);

					if (measureReference.isDynamicConfig()) {
						// delete all measures that are attached to this
						// MeasureRef:
						Iterator<MeasureReference<?>> measuresIt = measures
								.iterator();
						while (measuresIt.hasNext()) {
							MeasureReference<?> measureReferenceRemoveCandidate = measuresIt
									.next();
							if (measureReferenceRemoveCandidate.isDynamic()
									&& measureReferenceRemoveCandidate
											.getParentKeyId().equals(
													measureReference.getKeyId())) {
								measuresIt.remove();
							}
						}
					}
					if (measures.size() == 0) {
						metricName2Measures.remove(measureReference
								.getMetricKeyId());
					}
				}
			}
		}
	}

	/**
	 * Returns the metric group supported by this analyzer.
	 */
	@Override
	public synchronized MetricGroupReference getSupportedMetrics() {
		return getMetricGroup();
	}

	/**
	 * Removes the current subscriptions to all measures.
	 */
	@Override
	public synchronized void unsubscribeMeasures(boolean remove) {
		super.unsubscribeMeasures(remove);
		// The local routing maps are cleared after the superclass unsubscribes, so no event is
		// routed to measures that are no longer subscribed.
		memoryPoolKey2Measures.clear();
		garbageCollectorKey2Measures.clear();
		metricName2Measures.clear();
	}

	private static int getGarbageCollectionId(byte jvmId,
			byte garbageCollectorId, String measureName) {
		// Uses the same packing, with a low byte of 1 for "Specific GC Collection Time" and 0 for
		// any other name. For example, jvm 2 and collector 3 give 131840 for activations and
		// 131841 for collection time.
		int garbageCollectionId = jvmId;
		garbageCollectionId = garbageCollectionId << 8;
		garbageCollectionId += garbageCollectorId;
		garbageCollectionId = garbageCollectionId << 8;
		if (measureName.equals("Specific GC Collection Time")) {
			garbageCollectionId += 1;
		}
		return garbageCollectionId;
	}

	private static int getMemoryPoolId(byte jvmId, byte poolId,
			byte poolAttributeId) {
		// Packs the ids into one int as jvmId << 16 + poolId << 8 + attributeId, e.g. jvm 2, pool
		// 5, attribute 1 gives 131072 + 1280 + 1 = 132353. Subscription, unsubscription and event
		// handling must all build their keys through this method so that they match.
		int memoryPoolId = jvmId;
		memoryPoolId = memoryPoolId << 8;
		memoryPoolId += poolId;
		memoryPoolId = memoryPoolId << 8;
		memoryPoolId += poolAttributeId;
		return memoryPoolId;
	}

	public void setMetricGroup(MetricGroupReference metricGroup) {
		metricGroupReference = metricGroup;
	}

	public MetricGroupReference getMetricGroup() {
		return metricGroupReference;
	}

	@Override
	protected boolean isMeasureSupported(MeasureReference<?> measure) {
		// Only measures whose metric group key id equals this analyzer's group are supported. The
		// metric group must be non-null, which also applies to any value given to setMetricGroup.
		return getMetricGroup().getKeyId().equals(
				measure.getMetricGroupKeyId());
	}
}
