/*
 * Turns JVM monitoring events into measurements. handleEvent accepts memory pool, garbage
 * collection, JVM metric and runtime suspension records, derives values such as scaled memory
 * sizes, utilization percentages and deltas of cumulative counters, and hands each value to
 * addMeasurements for every subscribed measure reference that matches. subscribeMeasure files
 * references through addMeasureToLocalCache into per-name and per-key maps, into two integer-keyed
 * indexes for pool and collector measures, and into four caches for default pool usage and young
 * or old generation collection time; unsubscribeMeasure and unsubscribeMeasures take them out
 * again. Free Memory from a pool event needs the max memory that an earlier JVM metric event for
 * the same agent stored in maxMemoryByAgent.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory.ReHashSet;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.GarbageCollectionDataEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.JvmMetricEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.MemoryPoolEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.RuntimeSuspensionStatisticsEventRecord;
import com.dynatrace.diagnostics.core.realtime.Constants;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.AggregateAwareMeasureReferenceCache;
import com.dynatrace.diagnostics.core.realtime.measures.GarbageCollectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.JvmStatMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureConfigType;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.util.modern.MiniMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

/**
 * Subscription changes are synchronized on the analyzer while handleEvent is not; the event path
 * reuses tempMeasureReferences and the inherited queryMeasureKey and queryDynamicUmi objects
 * between calls.
 */
public class JvmEventAnalyzer extends StatisticalMeasureAnalyzer {

	/**
	 * Non-dynamic measure references grouped by metric key id; getMeasureReferencesForName merges
	 * a set from here with the dynamic set for the event's key.
	 */
	private final Map<String, ReHashSet<MeasureReferenceInterface<?>>> measuresByName = new HashMap<>();
	/**
	 * Dynamic measure references, first by MeasureKey and then by metric key id; removeMeasureSet
	 * drops an inner map once it becomes empty so no empty entries linger per key.
	 */
	private final Map<MeasureKey, Map<String, ReHashSet<MeasureReferenceInterface<?>>>> dynamicMeasuresByKey = new HashMap<>();
	/**
	 * Last max memory reported per agent by a JVM metric event, read by reportMemoryPools to
	 * derive Free Memory. Weak keys let an entry vanish once its AgentRecord is no longer strongly
	 * referenced elsewhere.
	 */
	private final WeakHashMap<AgentRecord, Long> maxMemoryByAgent = new WeakHashMap<>();
	/**
	 * Reused result list of getMeasureReferencesForName; each call clears and refills it, so a
	 * caller must finish with the list before the next lookup.
	 */
	private final List<MeasureReferenceInterface<?>> tempMeasureReferences = new ArrayList<>();
	/**
	 * Memory pool measures keyed by combinedPoolKey of JVM id, pool id and attribute tag (0 used,
	 * 1 max, 2 committed, 3 utilization), stored together with their measure key.
	 */
	private final MeasureReferenceRegistry memoryPoolMeasureIndex = new MeasureReferenceRegistry();
	/**
	 * Garbage collector measures keyed by specificGcKey, whose low byte is 1 for collection time
	 * and 0 for any other metric id.
	 */
	private final MeasureReferenceRegistry garbageCollectorMeasureIndex = new MeasureReferenceRegistry();
	/**
	 * Default pool usage measures, split by metric key id into a used and a committed cache;
	 * values reach them through reportMemoryPoolUsage.
	 */
	private final AggregateAwareMeasureReferenceCache memoryPoolUsedCache = new AggregateAwareMeasureReferenceCache();
	private final AggregateAwareMeasureReferenceCache memoryPoolCommittedCache = new AggregateAwareMeasureReferenceCache();
	/**
	 * Collection time deltas of default collectors, split by whether the Constants table marks the
	 * collector as young generation.
	 */
	private final AggregateAwareMeasureReferenceCache youngGenGcCache = new AggregateAwareMeasureReferenceCache();
	private final AggregateAwareMeasureReferenceCache oldGenGcCache = new AggregateAwareMeasureReferenceCache();
	/**
	 * Copy of the groups given to the constructor; isMeasureSupported accepts a reference only if
	 * its metric group key id equals one of these.
	 */
	private final List<MetricGroupReferenceInterface> supportedMetricGroups = new ArrayList<>();

	/**
	 * Read once when the class loads; when true, reportSuspensionStatistics logs the raw fields of
	 * each suspension event.
	 */
	private static final boolean debugJvmEventAnalyzer = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.debugRealtimeJvmEventAnalyzer", "false"));

	private static final String skipPrivateCacheLookupProperty = "com.dynatrace.diagnostics.rta.jvmanalyzer.dynamicmeasure.skipprivatecachelookup";
	/**
	 * Checked on every call of isDynamicMeasureInAnalyzerPrivatCache; when it reads true, that
	 * method answers false without consulting any cache or index.
	 */
	static final DebugFlag skipPrivateCacheLookupFlag = DebugFlagUtils.getBooleanFlag(skipPrivateCacheLookupProperty, false);
	
	/**
	 * Passes the fixed analyzer name to the base class; with no groups given, isMeasureSupported
	 * rejects every measure.
	 */
	public JvmEventAnalyzer(AnalyzerContext context,
			IncidentRuleEngineInterface irei,
			DeltaGeneratorSupport deltaGeneratorSupport,
			MetricGroupReferenceInterface... supportedMetricGroups) {
		super(context, "Java Virtual Machine", irei, deltaGeneratorSupport);
		this.supportedMetricGroups.addAll(Arrays.asList(supportedMetricGroups));
	}

	@Override
	public void handleEvent(EventRecord eventRecord) {
		// Exact class comparison: a subclass of these record types does not match, and such an
		// event is dropped by the early return below.
		boolean isMemoryPool = eventRecord.getClass() == MemoryPoolEventRecord.class;
		boolean isGarbageCollection = eventRecord.getClass() == GarbageCollectionDataEventRecord.class;
		boolean isJvmMetric = eventRecord.getClass() == JvmMetricEventRecord.class;
		boolean isSuspension = eventRecord.getClass() == RuntimeSuspensionStatisticsEventRecord.class;

		if (!isMemoryPool && !isGarbageCollection && !isJvmMetric && !isSuspension) {
			return;
		}

		// One key for the agent over all applications is shared by the JVM metric and suspension
		// reporters; the pool and collector reporters build their own keys per entry.
		MeasureKeyBuilder appKey = queryMeasureKey.fromAgentRecord(eventRecord.getAgentRecord(), null, "<all-applications>");

		if (isMemoryPool) {
			reportMemoryPools((MemoryPoolEventRecord)eventRecord, appKey);
		}

		if (isGarbageCollection) {
			reportGarbageCollectors((GarbageCollectionDataEventRecord)eventRecord, appKey);
		}

		if (isJvmMetric) {
			reportJvmMetrics((JvmMetricEventRecord)eventRecord, appKey);
		}

		if (isSuspension) {
			reportSuspensionStatistics((RuntimeSuspensionStatisticsEventRecord)eventRecord, appKey);
		}
	}

	@Override
	public boolean isMultiMetricGroupAnalyzer() {
		return true;
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller alter what isMeasureSupported
	 * accepts.
	 */
	@Override
	public List<MetricGroupReferenceInterface> getSupportedMetricGroups() {
		return supportedMetricGroups;
	}

	/**
	 * Reports one JVM metric sample: thread count always, every other field only when it is not
	 * below zero; gauges go out directly and cumulative counters go out as deltas.
	 */
	private void reportJvmMetrics(JvmMetricEventRecord metricRecord, MeasureKey appKey) {

		long endTime = metricRecord.getTimestampForRta();
		// threads
		addMeasurements(metricRecord.threadCount, getMeasureReferencesForName("Thread Count", appKey),
				metricRecord.getAgentRecord(), null, endTime);

		// memory available
		if (metricRecord.totalMemory > -1) {
			// Divided by 1024 twice, so 536870912 is reported as 512.0; the same scaling applies
			// to max and used memory below.
			addMeasurements(((double)metricRecord.totalMemory / 1024 / 1024), getMeasureReferencesForName("Committed Memory", appKey),
					metricRecord.getAgentRecord(), null, endTime);
		}

		// max memory available
		if (metricRecord.maxMemory > -1) {
			addMeasurements(((double)metricRecord.maxMemory / 1024 / 1024), getMeasureReferencesForName("Max Memory", appKey),
					metricRecord.getAgentRecord(), null, endTime);
		}

		// used memory
		if (metricRecord.totalMemory > -1 && metricRecord.freeMemory > -1) {
			// Used is total minus free, e.g. total 1073741824 and free 268435456 give 805306368,
			// reported as 768.0.
			addMeasurements((double)(metricRecord.totalMemory - metricRecord.freeMemory) / 1024 / 1024, getMeasureReferencesForName("Used Memory", appKey),
					metricRecord.getAgentRecord(), null, endTime);
		}

		// memory utilization
		if (metricRecord.maxMemory > 0 && metricRecord.totalMemory > -1 && metricRecord.freeMemory > -1) {
			// maxMemory must be above zero here so the division is defined; e.g. total 800, free
			// 200, max 1000 gives (800 - 200) / 1000 * 100 = 60.0.
			addMeasurements((double)(metricRecord.totalMemory - metricRecord.freeMemory) / metricRecord.maxMemory * 100, getMeasureReferencesForName("Memory Utilization", appKey),
					metricRecord.getAgentRecord(), null, endTime);
		}

		// max memory by agent store usually outside the event record cause we need this value in other reports
		maxMemoryByAgent.put(metricRecord.getAgentRecord(), metricRecord.maxMemory);

		// loaded classes
		if (metricRecord.loadedClasses > -1) {
			// Loaded and unloaded class counts are reported as raw values, not as deltas.
			addMeasurements(metricRecord.loadedClasses, getMeasureReferencesForName("Loaded Classes", appKey),
					metricRecord.getAgentRecord(), null, endTime);
		}

		// unloaded classes
		if (metricRecord.unloadedClasses > -1) {
			addMeasurements(metricRecord.unloadedClasses, getMeasureReferencesForName("Unloaded Classes", appKey),
					metricRecord.getAgentRecord(), null, endTime);
		}

		// Delta keys join a metric name, a bar and the agent's string form, so each agent keeps
		// its own previous values per counter.
		String key = metricRecord.getAgentRecord().toString();
		StringBuilder sb = new StringBuilder(64);
		// total amount of gc activations
		if (metricRecord.gcActivations > -1) {
			sb.append("Total GC Activations").append("|").append(key);
			// hasLastValue is asked before diffValue receives the new reading, and the delta is
			// reported only when it answered true; otherwise the reading just feeds diffValue.
			boolean hasDiff = hasLastValue(sb.toString());
			double diffValue = diffValue(sb.toString(), metricRecord.gcActivations);

			if (hasDiff) {
				addMeasurements(diffValue,
						getMeasureReferencesForName("Total GC Activations", appKey),
						metricRecord.getAgentRecord(), null, endTime);
			}
		}

		// java process CPU time
		boolean hasCpuDiff = false;
		double cpuTimeDiff = 0;

		if (metricRecord.javaProcessCpuTime > -1) {
			// The shared builder is emptied before each new key is written into it.
			sb.delete(0, sb.length());
			sb.append("CPU Process Time").append("|").append(key);
			hasCpuDiff = hasLastValue(sb.toString());
			double diffValue = diffValue(sb.toString(), metricRecord.javaProcessCpuTime);
			
			// e.g. a delta of 2500000000 becomes 2500.0.
			cpuTimeDiff = diffValue / 1000000; // divide by 10^6 ns to get ms, we should store the duration in ms
			
			if (hasCpuDiff) {
				addMeasurements(cpuTimeDiff, getMeasureReferencesForName("CPU Process Time", appKey),
						metricRecord.getAgentRecord(), null, endTime);
				
				// calc process utilization by using the cpu diff time and the number of available processors
				// the value can not exceed 100, but can still be 0, when no work is done
				double numProcessors = getProcessorCount(metricRecord);
				// With 4 processors and a delta of 2000 the value is 2000 / (100 * 4) = 5.0; a
				// zero or negative delta leaves it at 0.0 and anything above 100.0 is capped.
				double procUsedPerCoreInPercent = 0.0;
				if (cpuTimeDiff > 0) {
					procUsedPerCoreInPercent = cpuTimeDiff / (100 * numProcessors) ;
				}
				if (procUsedPerCoreInPercent > 100.0) {
					procUsedPerCoreInPercent = 100.0;
				}
				addMeasurements(procUsedPerCoreInPercent, getMeasureReferencesForName("CPU Process Utilization", appKey),
						metricRecord.getAgentRecord(), null, endTime);
			}
		}

		// gc collection time
		double gcTimeTimeDiff = 0;
		// The collection time delta is kept unscaled in gcTimeTimeDiff for the ratio below, while
		// the CPU delta used there was divided by 1000000.
		if (metricRecord.gcCollectionTime > -1) {
			sb.delete(0, sb.length());
			sb.append("Total GC Collection Time").append("|").append(key);
			boolean hasDiff = hasLastValue(sb.toString());
			double diffValue = diffValue(sb.toString(), metricRecord.gcCollectionTime);
			gcTimeTimeDiff = diffValue;

			if (hasDiff) {
				addMeasurements(diffValue, getMeasureReferencesForName("Total GC Collection Time", appKey),
						metricRecord.getAgentRecord(), null, endTime);
			}

			// if both the gc collection time and the process cpu time have diff values, the
			// gc utilization is calculated as the ratio between the two
			if (hasCpuDiff && hasDiff) {
				// Needs deltas for both CPU time and collection time in this same sample. E.g. gc
				// delta 50 and CPU delta 1000 give 5.0; gc delta 30 with CPU delta 0 gives 100.0.
				// A negative delta takes the return, which ends the method since this is its last
				// step.
				double gcUtilInPercent = 0.0;
				if ((cpuTimeDiff > 0.0) && (gcTimeTimeDiff > 0.0)) {
					// they both have diff values: (GC Pause Time / Process Time) * 100
					gcUtilInPercent = (gcTimeTimeDiff / cpuTimeDiff) * 100.0;
					if (gcUtilInPercent < 0.0) {
						gcUtilInPercent = 0.0;
					}else if (gcUtilInPercent > 100.0) {
						gcUtilInPercent = 100.0;
					}
				} else if ((cpuTimeDiff == 0) && ((gcTimeTimeDiff == 0))) {
					// they both equal to 0
					gcUtilInPercent = 0.0;
				} else if ((cpuTimeDiff == 0) && (gcTimeTimeDiff > 0)) {
					// only gc time, no process time
					gcUtilInPercent = 100.0;
				} else if ((cpuTimeDiff > 0) && ((gcTimeTimeDiff == 0))) {
					// only process time, no gc time
					gcUtilInPercent = 0.0;
				} else {
					// negative diff values give no utilization
					return;
				}
				addMeasurements(gcUtilInPercent, getMeasureReferencesForName("Total GC Utilization", appKey),
						metricRecord.getAgentRecord(), null, endTime);
			}
		}
	}

	/**
	 * Reports suspension count and time for every agent, plus GC Caused variants for agents whose
	 * technology type is 1; both families receive the same two values.
	 */
	private void reportSuspensionStatistics(RuntimeSuspensionStatisticsEventRecord runtimeSuspensionStatistics,
			MeasureKey appKey) {

		if (debugJvmEventAnalyzer) {
			log.info("suspension event time: " + runtimeSuspensionStatistics.suspensionTime);
			log.info("suspension event count: " + runtimeSuspensionStatistics.suspensionCount);
			log.info("resource exhaustion out-of-memory event count: " + runtimeSuspensionStatistics.resourceExhaustionOomErrorCount);
			log.info("resource exhaustion java heap event count: " + runtimeSuspensionStatistics.resourceExhaustionJavaHeapCount);
			log.info("resource exhaustion threads event count: " + runtimeSuspensionStatistics.resourceExhaustionThreadsCount);
		}

		long endTime = runtimeSuspensionStatistics.getTimestampForRta();

		// Suspension time arrives in ticks and is converted by the agent record's own
		// ticksToMillis, so the scale comes from that agent.
		double millisSuspensionTime = runtimeSuspensionStatistics.getAgentRecord().ticksToMillis(runtimeSuspensionStatistics.suspensionTime);

		// only GC causes suspension
		if (runtimeSuspensionStatistics.getAgentRecord().getTechnologyType() == 1) {
			addMeasurements(runtimeSuspensionStatistics.suspensionCount, getMeasureReferencesForName("GC Caused Suspension Count", appKey),
					runtimeSuspensionStatistics.getAgentRecord(), null, endTime);
			addMeasurements(millisSuspensionTime, getMeasureReferencesForName("GC Caused Suspension Time", appKey),
					runtimeSuspensionStatistics.getAgentRecord(), null, endTime);
		}

		// These two run for every agent regardless of technology type.
		addMeasurements(runtimeSuspensionStatistics.suspensionCount, getMeasureReferencesForName("Suspension Count", appKey),
				runtimeSuspensionStatistics.getAgentRecord(), null, endTime);
		
		addMeasurements(millisSuspensionTime, getMeasureReferencesForName("Suspension Time", appKey),
				runtimeSuspensionStatistics.getAgentRecord(), null, endTime);
	}

	/**
	 * Walks the pool state array four longs per pool, reports used, max and committed per pool
	 * into the pool index and the default-pool usage caches plus a per-pool utilization, then Free
	 * Memory from the heap pools' used total.
	 */
	private void reportMemoryPools(MemoryPoolEventRecord memoryPoolsRecord, MeasureKey appKey) {
		long endTime = memoryPoolsRecord.getTimestampForRta();

		// numPools is a byte; the loop reads numPools * 4 entries, so the array must hold at least
		// that many.
		byte numPools = memoryPoolsRecord.getNrOfPools();
		long[] memPools = memoryPoolsRecord.getMemoryPoolState();
		long usedTotal = 0;

		for (int i = 0; i < numPools * 4; i += 4) {

			byte jvmId = memoryPoolsRecord.getJvmId();
			// Each block of four is read as pool id, committed, max, used.
			int poolId = (int)memPools[i];

			long[] values = {
					memPools[i + 3],  // used
					memPools[i + 2],  // max
					memPools[i + 1],  // committed
			};

			// Only pools that the Constants table flags as heap for this JVM id add their used
			// value to usedTotal.
			if (Constants.MEMORY_POOL_IS_HEAP_POOL[jvmId][poolId]) {
				usedTotal += values[0];
			}

			// j doubles as the attribute tag passed to combinedPoolKey: 0 used, 1 max, 2
			// committed.
			for (int j = 0; j < values.length; ++j) {
				if (values[j] < 0) {
					// negative values are not reported
					continue;
				}

				// e.g. JVM id 1, pool 2, committed (j 2) gives 65536 + 512 + 2 = 66050.
				Integer key = combinedPoolKey(memoryPoolsRecord.getJvmId(), (byte)memPools[i], (byte)j);
				MeasureKeyBuilder appAllKey = queryMeasureKey.fromAgentRecord(memoryPoolsRecord.getAgentRecord(), null, "<all-applications>");
				// Pool index measures get the value divided by 1024 once, whereas
				// reportMemoryPoolUsage receives it divided by 1024 twice.
				addMeasurements((double)values[j] / 1024, memoryPoolMeasureIndex.getMeasures(key, appAllKey),
						memoryPoolsRecord.getAgentRecord(), null, endTime);

				if (j == 1) {
					// max is not reported as memory pool usage
					continue;
				}

				reportMemoryPoolUsage(memoryPoolsRecord, (double)values[j] / 1024 / 1024, jvmId, poolId, j);
			}

			// calc utilization only for non zero values
			if (values[1] != 0 && values[0] > 0 && values[1] > 0) {
				// memory utilization => (used / max) * 100  used and max are in same units so no need to convert to MB
				double used = (double)values[0] / values[1] * 100;

				// Tag 3 marks utilization in the same key space; e.g. used 256 and max 1024 give
				// 25.0.
				Integer key = combinedPoolKey(memoryPoolsRecord.getJvmId(), (byte)memPools[i], (byte)3 /*memory pool utilization key*/);

				MeasureKeyBuilder appAllKey = queryMeasureKey.fromAgentRecord(memoryPoolsRecord.getAgentRecord(), null, "<all-applications>");
				addMeasurements(used, memoryPoolMeasureIndex.getMeasures(key, appAllKey), memoryPoolsRecord.getAgentRecord(), null, endTime);
			}

		}

		// the free memory is computed from memory_max - used()  of all memory_pools of type heap

		Long maxMemory = maxMemoryByAgent.get(memoryPoolsRecord.getAgentRecord());
		// Without a max memory from an earlier JVM metric event for this agent, Free Memory is not
		// reported.
		if (maxMemory == null) {
			return;
		}
		// e.g. max 1073741824 and heap used 805306368 leave 268435456, reported as 256.0; a
		// negative difference, including one produced by a stored -1, is clamped to 0.
		long diff = maxMemory - usedTotal;
		if (diff < 0) {
			diff = 0;
		}
		addMeasurements((double)diff / 1024 / 1024, getMeasureReferencesForName("Free Memory", queryMeasureKey.fromAgentRecord(
				memoryPoolsRecord.getAgentRecord(), null, "<all-applications>")),
				memoryPoolsRecord.getAgentRecord(), null, endTime);
	}

	/**
	 * Feeds the used (dataPos 0) or committed (dataPos 2) value of pools the Constants table marks
	 * as default into the matching cache; other dataPos values and non-default pools report
	 * nothing.
	 */
	private void reportMemoryPoolUsage(MemoryPoolEventRecord memoryPool, double value, byte jvmId, int poolId, int dataPos) {

		if (Constants.MEMORY_POOL_USAGE_IS_DEFAULT_POOL[jvmId][poolId]) {

			// The pool tag goes both into the lookup key and into each measurement, so the caches
			// are searched and filled per pool.
			Map<String, Object> tags = new MiniMap();
			tags.put("pool", JvmStatMeasure.getMemoryPoolUsageKey(jvmId, poolId, dataPos));

			MeasureKeyBuilder appKey = queryMeasureKey.fromAgentRecord(memoryPool.getAgentRecord(), tags, "<all-applications>");
			List<MeasureReferenceInterface<?>> measures = null;

			if (dataPos == 0) {
				measures = memoryPoolUsedCache.getMeasureReferences(appKey);
			} else if (dataPos == 2) {
				measures = memoryPoolCommittedCache.getMeasureReferences(appKey);
			}

			if (measures != null) {
				addMeasurements(value, measures, memoryPool.getAgentRecord(), tags, memoryPool.getTimestampForRta());
			}
		}
	}

	/**
	 * Walks the collector state array three longs per collector: collector index, activation
	 * count, collection time. Each non-negative counter becomes a delta keyed by agent, collector
	 * index and metric name and goes to the collector index; collection time deltas also go to the
	 * young or old generation caches.
	 */
	private void reportGarbageCollectors(GarbageCollectionDataEventRecord garbageCollectorRecord, MeasureKey appKey) {
		long endTime = garbageCollectorRecord.getTimestampForRta();

		byte numGcs = garbageCollectorRecord.getNrOfGCs();
		long[] garbageCollectors = garbageCollectorRecord.getGarbageCollectorState();

		StringBuilder sb = new StringBuilder(64);
		String agentName = garbageCollectorRecord.getAgentRecord().toString();

		// The agent name stays as a fixed prefix; each key trims the builder back to it, then
		// appends the collector index and the metric name.
		sb.append(agentName);

		for (int i = 0; i < numGcs * 3; i += 3) {
			// The index is cast to byte and used both in the delta key and in specificGcKey.
			byte garbageCollectorIndex = (byte)garbageCollectors[i];
			MeasureKeyBuilder appAllKey = queryMeasureKey.fromAgentRecord(garbageCollectorRecord.getAgentRecord(), null, "<all-applications>");

			// specific gc activation counts
			if (garbageCollectors[i + 1] >= 0) {
				sb.delete(agentName.length(), sb.length());
				sb.append(garbageCollectorIndex);
				sb.append("Specific GC Activations");

				String key = sb.toString();
				boolean hasDiff = hasLastValue(key);
				double diff = diffValue(key, garbageCollectors[i + 1]);

				if (hasDiff) {
					// The low byte is 0 for activations, so JVM id 1 and collector 2 give 66048.
					Integer referenceKey = specificGcKey(garbageCollectorRecord.getJvmId(), garbageCollectorIndex, "Specific GC Activations");
					addMeasurements(diff, garbageCollectorMeasureIndex.getMeasures(referenceKey, appAllKey), garbageCollectorRecord.getAgentRecord(),
							null, endTime);
				}
			}

			// specific gc collection time
			if (garbageCollectors[i + 2] >= 0) {
				sb.delete(agentName.length(), sb.length());
				sb.append(garbageCollectorIndex);
				sb.append("Specific GC Collection Time");

				String key = sb.toString();
				boolean hasDiff = hasLastValue(key);
				double diff = diffValue(key, garbageCollectors[i + 2]);

				if (hasDiff) {
					// Collection time sets the low byte to 1, e.g. 66049 for JVM id 1 and
					// collector 2.
					Integer referenceKey = specificGcKey(garbageCollectorRecord.getJvmId(), garbageCollectorIndex, "Specific GC Collection Time");
					addMeasurements(diff, garbageCollectorMeasureIndex.getMeasures(referenceKey, appAllKey), garbageCollectorRecord.getAgentRecord(),
							null, endTime);

					// store default gc collection time seperated into young and old gen
					reportGarbageCollectorTime(garbageCollectorRecord, diff, garbageCollectorRecord.getJvmId(), garbageCollectorIndex);
				}
			}
		}
	}

	/**
	 * Only collectors the Constants table marks as default are reported; the collection time delta
	 * is routed to youngGenGcCache or oldGenGcCache by the young generation flag, tagged with the
	 * collector's display name.
	 */
	private void reportGarbageCollectorTime(GarbageCollectionDataEventRecord gcRecord, double value, byte jvmId, byte garbageCollectorIndex) {

		if (Constants.GARBAGE_COLLECTION_IS_DEFAULT_GC[jvmId][garbageCollectorIndex]) {
			List<MeasureReferenceInterface<?>> measures = null;

			Map<String, Object> tags = new MiniMap();
			tags.put("garbage collector", garbageCollectorDisplayName(jvmId, garbageCollectorIndex));

			MeasureKeyBuilder appKey = queryMeasureKey.fromAgentRecord(gcRecord.getAgentRecord(), tags, "<all-applications>");

			if (Constants.GARBAGE_COLLECTION_IS_YOUNG_GEN[jvmId][garbageCollectorIndex]) {
				measures = youngGenGcCache.getMeasureReferences(appKey);
			} else {
				measures = oldGenGcCache.getMeasureReferences(appKey);
			}

			// No null check is needed here: addMeasurements returns at once for a null or empty
			// list.
			addMeasurements(value, measures, gcRecord.getAgentRecord(), tags, gcRecord.getTimestampForRta());
		}
	}

	/**
	 * Joins the JVM name and the first display name entry for this collector with " - ".
	 */
	private String garbageCollectorDisplayName(int jvmId, int garbageCollectorIndex) {
		return Constants.JVM_NAMES[jvmId] + " - " + Constants.GARBAGE_COLLECTION_DISPLAY_NAMES[jvmId][garbageCollectorIndex][0];
	}

	/**
	 * Applies one value to each reference in order: references without a measure are logged and
	 * skipped, those whose measure does not match the agent's group are skipped, dynamic ones are
	 * further filtered against the agent's host, name, tags and the all-applications marker, and
	 * the rest are recorded with their looked-up identifier.
	 */
	private void addMeasurements(double value, List<? extends MeasureReferenceInterface<?>> baseMeasures, AgentRecord agentRecord, Map<String, Object> tags, long endTime) {

		if ((baseMeasures == null) || (baseMeasures.size() == 0)) {
			return;
		}

		for (int i = 0; i < baseMeasures.size(); i++) {
			// measure reference for query measure center values
			MeasureReferenceInterface<?> measureReference = baseMeasures.get(i);

			// Logged whenever SEVERE is loggable.
			if (measureReference.getMeasure() == null) {
				// no measure attached: log it and skip
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, measureReference.stringify());
				}
				continue;
			}

			// A null agent record ends the whole call, not just this reference, and is logged only
			// when the logger's level is exactly WARNING.
			if (agentRecord == null) {
				if (logger.getLevel() == Level.WARNING) {
					logger.log(Level.WARNING, "Agent record is null. Could not process dynamic measures for measure "
							+ measureReference.toString());
				}
				return;
			}

			// Agents without a group are matched as if they belonged to all agent groups.
			AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;

			if (agentRecord.getAgentGroup() != null) {
				agentGroup = agentRecord.getAgentGroup();
			}

			// skip measures that do not match the agent group
			if (!measureReference.getMeasure().matchesSourceGroup(agentGroup)) {
				continue;
			}

			if (measureReference.isDynamic()) {

				// The inherited queryDynamicUmi reference is overwritten for each dynamic
				// reference, so its fields reflect the current agent and tags when matches is
				// called.
				queryDynamicUmi.getMeasureReference().setAgentHost(agentRecord.getHostName());
				queryDynamicUmi.getMeasureReference().setAgentName(agentRecord.getName());
				queryDynamicUmi.getMeasureReference().setTags(tags);
				queryDynamicUmi.getMeasureReference().setApplication("<all-applications>");

				if (!measureReference.matches(queryDynamicUmi.getMeasureReference(), false)) {
					continue;
				}

				UniqueMeasureIdentifierInterface identifier = measureLookUpGet(measureReference);
				addMeasurement(value, measureReference, agentRecord, tags, identifier, endTime);
				continue;
			} else {
				// a dynamic config measure that is neither in the cache nor in the measure center
				// is additionally reported without a unique measure identifier
				if ((measureReference.isDynamicConfig())
						&& (!isDynamicMeasureInCacheOrMeasureCenter(measureReference, queryMeasureKey.fromAgentRecord(agentRecord, tags, "<all-applications>"), agentRecord))) {
					// A dynamic config missing from both the local structures and the measure
					// center is recorded once here without an identifier and once more below with
					// its looked-up identifier.
					addMeasurement(value, measureReference, agentRecord, tags, null, endTime);
				}
				
				UniqueMeasureIdentifierInterface identifier = measureLookUpGet(measureReference);
				addMeasurement(value, measureReference, agentRecord, tags, identifier, endTime);
			}
		}
	}

	/**
	 * Answers whether the subscribed reference is already held by this analyzer's own structures
	 * for the given key. The four default metric key ids ask their caches; memory pool and
	 * collector configs rebuild their integer key and search the matching index; anything else,
	 * including a null config or another config type, falls through to the dynamic per-key map.
	 */
	@Override
	protected boolean isDynamicMeasureInAnalyzerPrivatCache(UniqueMeasureIdentifier subscribedUmi, MeasureReferenceInterface<?> measureReference, MeasureKey measureKey,
			AgentRecord agentRecord) {
		if (skipPrivateCacheLookupFlag.getValue())
			return false;

		switch (measureReference.getMetricKeyId()) {
			case "Memory Pool Usage Used":
				return memoryPoolUsedCache.isDynamicMeasureInCache(subscribedUmi.getMeasureReference(), measureKey);

			case "Memory Pool Usage Committed":
				return memoryPoolCommittedCache.isDynamicMeasureInCache(subscribedUmi.getMeasureReference(), measureKey);

			case "GC Collection Young Gen Time":
				return youngGenGcCache.isDynamicMeasureInCache(subscribedUmi.getMeasureReference(), measureKey);

			case "GC Collection Old Gen Time":
				return oldGenGcCache.isDynamicMeasureInCache(subscribedUmi.getMeasureReference(), measureKey);

		}

		MeasureConfig measureConfig = (MeasureConfig) measureReference.getMeasure().getConfig();

		if (measureConfig != null) {
			MeasureConfigType measureConfigType = measureConfig.getMeasureConfigType();

			switch (measureConfigType) {
				case MemoryPoolMeasureConfig:
					MemoryPoolMeasure memoryPoolMeasure = (MemoryPoolMeasure)measureReference.getMeasure();
					// Same key that addMeasureToLocalCache builds for this pool measure, so a
					// reference filed there is found here.
					Integer key = combinedPoolKey(memoryPoolMeasure.getJvmId(), memoryPoolMeasure.getPoolId(), memoryPoolMeasure.getPoolAttributeId());

					@SuppressWarnings("unchecked")
					ReHashSet<MeasureReferenceInterface<?>> memoryPoolMeasures = memoryPoolMeasureIndex.getMeasureSet(key, measureKey,
							true /* doLookUp */);
					if (memoryPoolMeasures != null) {
						// note that we pass the subscribed UMIs measure reference
						return memoryPoolMeasures.contains(subscribedUmi.getMeasureReference());
					} else {
						// no measures found . . .
						return false;
					}

				case GarbageCollectionMeasureConfig:
					GarbageCollectionMeasure garbageCollectionMeasure = (GarbageCollectionMeasure)measureReference.getMeasure();
					key = specificGcKey(garbageCollectionMeasure.getJvmId(), garbageCollectionMeasure.getGarbageCollectorId(),
							garbageCollectionMeasure.getMetricReference().getKeyId());

					@SuppressWarnings("unchecked")
					ReHashSet<MeasureReferenceInterface<?>> garbageCollectorMeasures = garbageCollectorMeasureIndex.getMeasureSet(key,
							measureKey, true /* doLookUp */);

					if (garbageCollectorMeasures != null) {
						// pass the subscribed UMI measure reference
						return garbageCollectorMeasures.contains(subscribedUmi.getMeasureReference());
					} else {
						// no measures found . . .
						return false;
					}
				default:
					// do nothing . . . it's a regular measure and we can proceed

			}
		}

		// regular measure
		@SuppressWarnings("unchecked")
		ReHashSet<MeasureReferenceInterface<?>> metricsSet = getDynamicMeasureSet(measureReference.getMetricKeyId(), measureKey, true /* doLookUp */);

		// This path always searches the dynamic map, whatever isDynamic says for the reference.
		if ((metricsSet != null) && (metricsSet.contains(subscribedUmi.getMeasureReference()))) {
			return true;
		}

		return false;
	}

	/**
	 * Files the reference locally before the base class subscribes it, so the analyzer's own
	 * structures already hold it while the base class proceeds.
	 */
	@Override
	public synchronized UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> measureReference, boolean isMaster) {
		addMeasureToLocalCache(measureReference);
		return super.subscribeMeasure(measureReference, isMaster);
	}

	/**
	 * Routes by the first matching rule: the four default metric key ids go to their caches,
	 * memory pool and collector configs go to their indexes under a packed integer key, and every
	 * other reference goes to the per-name or per-key map chosen by isDynamic.
	 */
	@Override
	protected void addMeasureToLocalCache(MeasureReferenceInterface<?> measureReference) {
		// get measure from dynamic measure reference
		MeasureInterface measure = measureReference.getMeasure();
		boolean isDynamic = measureReference.isDynamic();
		MeasureKey measureKey = MeasureReference.createMeasureKey(measureReference);

		if ("Memory Pool Usage Used".equals(measureReference.getMetricKeyId())) {
			memoryPoolUsedCache.addMeasureReference(measureReference, measureKey);
		} else if ("Memory Pool Usage Committed".equals(measureReference.getMetricKeyId())) {
			memoryPoolCommittedCache.addMeasureReference(measureReference, measureKey);
		} else if ("GC Collection Young Gen Time".equals(measureReference.getMetricKeyId())) {
			youngGenGcCache.addMeasureReference(measureReference, measureKey);
		} else if ("GC Collection Old Gen Time".equals(measureReference.getMetricKeyId())) {
			oldGenGcCache.addMeasureReference(measureReference, measureKey);
		} else if ((measure != null) && (measure.getConfig() != null)
				&& (((MeasureConfig) measure.getConfig()).getMeasureConfigType() == MeasureConfigType.MemoryPoolMeasureConfig)) {
			MemoryPoolMeasure mpm = (MemoryPoolMeasure)measure;
			Integer key = combinedPoolKey(mpm.getJvmId(), mpm.getPoolId(), mpm.getPoolAttributeId());
			memoryPoolMeasureIndex.addMeasure(key, measureKey, measureReference);
		} else if ((measure != null) && (measure.getConfig() != null)
				&& (((MeasureConfig) measure.getConfig()).getMeasureConfigType() == MeasureConfigType.GarbageCollectionMeasureConfig)) {
			GarbageCollectionMeasure gcm = (GarbageCollectionMeasure)measure;
			Integer key = specificGcKey(gcm.getJvmId(), gcm.getGarbageCollectorId(), gcm.getMetricReference().getKeyId());
			garbageCollectorMeasureIndex.addMeasure(key, measureKey, measureReference);
		} else {
			ReHashableFactory.ReHashSet<MeasureReferenceInterface<?>> measureReferenceSet = getDynamicMeasureSet(measureReference.getMetricKeyId(), measureKey, isDynamic);
			if (measureReferenceSet == null) {
				measureReferenceSet = ReHashableFactory.createReHashSet(null);
			} else {
				// ReHashSet is a HashSet, and HashSet.add keeps an existing equal element, so
				// removing first makes the newly given instance the one stored.
				measureReferenceSet.remove(measureReference);
			}

			measureReferenceSet.add(measureReference);
			// Always written back, which also registers a freshly created set.
			putMeasureSet(measureReference.getMetricKeyId(), measureReferenceSet, measureKey, isDynamic);
		}
	}

	/**
	 * Mirrors addMeasureToLocalCache after the base class unsubscribes, but builds the key with
	 * fromMeasureReference and recognises pool and collector measures by exact class rather than
	 * config type.
	 */
	@Override
	public synchronized void unsubscribeMeasure(MeasureReferenceInterface<?> measureReference) {
		super.unsubscribeMeasure(measureReference);
		MeasureInterface measure = measureReference.getMeasure();
		boolean isDynamic = measureReference.isDynamic();
		MeasureKeyBuilder appKey = queryMeasureKey.fromMeasureReference(measureReference);

		if ("Memory Pool Usage Used".equals(measureReference.getMetricKeyId())) {
			memoryPoolUsedCache.removeMeasureReference(measureReference, appKey);
		} else if ("Memory Pool Usage Committed".equals(measureReference.getMetricKeyId())) {
			memoryPoolCommittedCache.removeMeasureReference(measureReference, appKey);
		} else if ("GC Collection Old Gen Time".equals(measureReference.getMetricKeyId())) {
			oldGenGcCache.removeMeasureReference(measureReference, appKey);
		} else if ("GC Collection Young Gen Time".equals(measureReference.getMetricKeyId())) {
			youngGenGcCache.removeMeasureReference(measureReference, appKey);
		} else if (measure != null && measure.getClass() == MemoryPoolMeasure.class) {
			MemoryPoolMeasure mpm = (MemoryPoolMeasure)measure;
			Integer key = combinedPoolKey(mpm.getJvmId(), mpm.getPoolId(), mpm.getPoolAttributeId());
			memoryPoolMeasureIndex.removeMeasure(key, appKey, measureReference);
		} else if (measure != null && measure.getClass() == GarbageCollectionMeasure.class) {
			GarbageCollectionMeasure gcm = (GarbageCollectionMeasure)measure;
			Integer key = specificGcKey(gcm.getJvmId(), gcm.getGarbageCollectorId(), gcm.getMetricReference().getKeyId());
			garbageCollectorMeasureIndex.removeMeasure(key, appKey, measureReference);
		} else {
			HashSet<MeasureReferenceInterface<?>> measureReferenceSet = getDynamicMeasureSet(measureReference.getMetricKeyId(), appKey, isDynamic);

			if (measureReferenceSet != null && measureReferenceSet.contains(measureReference)) {
				measureReferenceSet.remove(measureReference);

				// if this removed measure was a dynamic config then remove its children as well,
				// which are always looked up in the dynamic map
				if (measureReference.isDynamicConfig()) {
					HashSet<MeasureReferenceInterface<?>> childMeasureReferenceSet = getDynamicMeasureSet(measureReference.getMetricKeyId(), appKey, true);

					if (childMeasureReferenceSet != null) {
						Iterator<MeasureReferenceInterface<?>> iter = childMeasureReferenceSet.iterator();
						while (iter.hasNext()) {
							MeasureReferenceInterface<?> possibleChildMri = iter.next();
							// Children are dynamic references whose parent key id equals the
							// config's key id; they are taken from the dynamic set for the same
							// metric key and key, through the iterator so the loop stays valid.
							if (possibleChildMri.isDynamic() && possibleChildMri.getParentKeyId().equals(measureReference.getKeyId())) {
								iter.remove();
							}
						}
					}
				}

				// An emptied set is dropped from its map so later lookups get null rather than an
				// empty set.
				if (measureReferenceSet.size() == 0) {
					removeMeasureSet(measureReference.getMetricKeyId(), appKey, isDynamic);
				}
			}
		}
	}

	/**
	 * Always returns null; getSupportedMetrics delegates here, while the configured groups are
	 * exposed by getSupportedMetricGroups.
	 */
	public synchronized MetricGroupReference getMetricGroupReference2() {
		return null;
	}

	/**
	 * After the base class unsubscribes everything, every local index, map and cache is cleared;
	 * maxMemoryByAgent is left as it is.
	 */
	@Override
	public synchronized void unsubscribeMeasures(boolean sendUnsubscriptionToMeasureCenter) {
		super.unsubscribeMeasures(sendUnsubscriptionToMeasureCenter);
		memoryPoolMeasureIndex.clear();
		garbageCollectorMeasureIndex.clear();
		clearMeasureMaps();
		memoryPoolUsedCache.clear();
		memoryPoolCommittedCache.clear();
		oldGenGcCache.clear();
		youngGenGcCache.clear();
	}

	/**
	 * Places jvm from bit 16 up and gc in bits 8 to 15, then sets the low byte to 1 only for the
	 * collection time metric id; parts are added, not masked, so distinct keys rely on gc being
	 * non-negative.
	 */
	private static int specificGcKey(byte jvm, byte gc, String metricKeyId) {
		int key = jvm;
		key = key << 8;
		key += gc;
		key = key << 8;
		if (metricKeyId.equals("Specific GC Collection Time")) {
			key += 1;
		}
		return key;
	}

	/**
	 * Packs jvm, pool and tag the same way, e.g. 1, 2, 3 gives 65536 + 512 + 3 = 66051; tag 3
	 * stands for utilization in reportMemoryPools.
	 */
	private static int combinedPoolKey(byte jvm, byte pool, byte tag) {
		int key = jvm;
		key = key << 8;
		key += pool;
		key = key << 8;
		key += tag;
		return key;
	}

	/**
	 * Linear search by key id over the constructor's groups; an empty list rejects everything.
	 */
	@Override
	protected boolean isMeasureSupported(MeasureReferenceInterface<?> measureReference) {

		for(MetricGroupReferenceInterface supportedMetricGroup : supportedMetricGroups) {
			if( supportedMetricGroup.getKeyId().equals( measureReference.getMetricGroupKeyId())) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Result holds the static references for the name followed by the dynamic ones for measureKey,
	 * inside the shared tempMeasureReferences list.
	 */
	private List<MeasureReferenceInterface<?>> getMeasureReferencesForName(String metricKeyId, MeasureKey measureKey) {
		tempMeasureReferences.clear();

		ReHashSet<MeasureReferenceInterface<?>> rhs = measuresByName.get(metricKeyId);

		if (rhs != null) {
			tempMeasureReferences.addAll(rhs);
		}

		Map<String, ReHashSet<MeasureReferenceInterface<?>>> measuresByName = dynamicMeasuresByKey.get(measureKey);

		if (measuresByName != null) {
			ReHashSet<MeasureReferenceInterface<?>> measuresSet = measuresByName.get(metricKeyId);

			if (measuresSet != null) {
				tempMeasureReferences.addAll(measuresSet);
			}
		}

		return tempMeasureReferences;
	}

	/**
	 * isDynamic picks the map: the per-key map for dynamic references, otherwise the flat per-name
	 * map; null when nothing is stored.
	 */
	private ReHashSet<MeasureReferenceInterface<?>> getDynamicMeasureSet(String metricKeyId, MeasureKey measureKey, boolean isDynamic) {
		if (isDynamic) {
			Map<String, ReHashSet<MeasureReferenceInterface<?>>> measuresByName = dynamicMeasuresByKey.get(measureKey);
			if (measuresByName != null) {
				return measuresByName.get(metricKeyId);
			} else {
				return null;
			}
		} else {
			return measuresByName.get(metricKeyId);
		}
	}

	/**
	 * Creates the inner map for a new key on demand before storing the set.
	 */
	private void putMeasureSet(String metricKeyId, ReHashSet<MeasureReferenceInterface<?>> measures, MeasureKey measureKey, boolean isDynamic) {
		if (isDynamic) {
			Map<String, ReHashSet<MeasureReferenceInterface<?>>> map = dynamicMeasuresByKey.get(measureKey);
			if (map == null) {
				map = new HashMap<>();
				dynamicMeasuresByKey.put(measureKey, map);
			}
			map.put(metricKeyId, measures);
		} else {
			measuresByName.put(metricKeyId, measures);
		}
	}

	private void removeMeasureSet(String metricKeyId, MeasureKey measureKey, boolean isDynamic) {
		if (isDynamic) {
			Map<String, ReHashSet<MeasureReferenceInterface<?>>> map = dynamicMeasuresByKey.get(measureKey);
			if (map != null) {
				map.remove(metricKeyId);
				if (map.isEmpty()) {
					dynamicMeasuresByKey.remove(measureKey);
				}
			}
		} else {
			measuresByName.remove(metricKeyId);
		}
	}

	private void clearMeasureMaps() {
		measuresByName.clear();
		dynamicMeasuresByKey.clear();
	}

	/**
	 * Returns the null from getMetricGroupReference2.
	 */
	@Override
	public MetricGroupReferenceInterface getSupportedMetrics() {
		return getMetricGroupReference2();
	}

}
