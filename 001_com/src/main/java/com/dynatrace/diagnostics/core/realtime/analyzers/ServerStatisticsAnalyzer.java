/*
 * Aggregates server self-monitoring statistics in one pass over every subscribed measure. analyze
 * gives each measure to analyzeMeasure and also collects the tag-based count and context/channel
 * measures, which aggregateTaggedMeasures handles after the loop because their values are keyed by
 * tags. Each value reaches the inherited aggregator in one of two ways, chosen by
 * isStatCounterMeasure: as a single double, or as the min/max/count/sum of a counter. Measures
 * with dynamic configuration also create or fetch one dynamic measure per source entry. The tagged
 * pass sets each consumed TimestampObject's obj to null, so later visits to the same entry skip
 * it.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.MemoryPoolUtils;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MemoryPoolMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroups;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.MiniMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

public class ServerStatisticsAnalyzer extends BaseRealtimeAnalyzer {
	public ServerStatisticsAnalyzer(MetricGroupContext context) {
		super(context, "dynaTrace Server Statistics");
	}

	/**
	 * Synchronized on the analyzer, so concurrent calls take turns over the shared lookup,
	 * aggregator and the map's values.
	 */
	@Override
	public synchronized void analyze(Map<QualifiedMetric, TimestampObject> map) {
		// go through our lookupMeasures and aggregateMetrics them
		List list = measureLookUpKeySet();
		// Created lazily; it stays null when no tagged measure is subscribed, and the tagged pass
		// is then skipped. Each reference is stored as both key and value, so an equal probe built
		// elsewhere can fetch the subscribed instance.
		Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> taggedMeasureIds = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			MeasureReferenceInterface<?> mri = (MeasureReferenceInterface<?>) list.get(i);

			// hack: in order to support dynamic count measures we need to add
			// the tags and the tag values
			// to the measure lookup. in order to have this as fast as possible
			// we handle this special cases here
			if ((mri.getMetricKeyId().equals("Business Transaction Measure Count"))
					|| (mri.getMetricKeyId().equals("Non Business Transaction Measure Count"))
					|| (mri.getMetricKeyId().equals("Total Non Business Transaction Measure Count"))
					|| (mri.getMetricKeyId().equals("Total Business Transaction Measure Count"))
					|| mri.getMetricKeyId().equals("Baselining Delayed Queue Size")
					|| MetricGroups.isContextRelevantSelfMonitoringMetric(mri.getMetricKeyId())
					|| MetricGroups.isChannelRelevantSelfMonitoringMetric(mri.getMetricKeyId())) {
				if (taggedMeasureIds == null)
					taggedMeasureIds = new HashMap<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>>();
				taggedMeasureIds.put(mri, mri);
			}

			// Every measure still goes through analyzeMeasure; the tagged count and
			// context/channel measures return early there.
			analyzeMeasure(map, mri);
		}

		// The tagged pass runs only after all plain measures have been handled.
		if (taggedMeasureIds != null)
			aggregateTaggedMeasures(taggedMeasureIds, map);
	}

	private void aggregateTaggedMeasures(Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> taggedMeasureIds,
			Map<QualifiedMetric, TimestampObject> map) {
		if (taggedMeasureIds.isEmpty())
			return;

		// tag set reused for all measures, allocated once
		Map<String, Object> tagset = new MiniMap<String, Object>();
		Iterator<MeasureReferenceInterface<?>> it = taggedMeasureIds.keySet().iterator();
		while (it.hasNext()) {
			MeasureReferenceInterface<?> mri = it.next();
			
			// the total count measures are looked up without tags
			QualifiedMetric qm = mri.getMetricKeyId().equals("Total Non Business Transaction Measure Count")
				|| mri.getMetricKeyId().equals("Total Business Transaction Measure Count") ? 
						new QualifiedMetric((mri.getMeasure()).getMetricReference())
				: new QualifiedMetric((mri.getMeasure()).getMetricReference(), tagset);
			// A lookup copy whose tags and application are changed below to probe
			// taggedMeasureIds.
			MeasureReferenceInterface<?> mriQuery = mri.createMeasureForLookup();
			tagset.clear();
			if (mri.getTags() != null)
				tagset.putAll(mri.getTags());

			TimestampObject tt = map.get(qm);
			if (tt != null) {
				if (tt.obj != null) {
					if (isStatCounterMeasure(mri.getMetricKeyId(), tt)) {
						CounterInterface sc = getMeasureStatCounter(tt);
						aggregator.aggregate(getOrCreateMeasureIdentifier(mri), sc.getMin(), sc.getMax(), sc.getCount(), sc.getSum(),
								tt.timestamp);
					} else {
						aggregator.aggregate(getOrCreateMeasureIdentifier(mri), ((Double) tt.obj).doubleValue(), tt.timestamp);
					}
				}
				// The value is cleared once the key has been seen, even when obj was already null,
				// so the dynamic scan below skips this entry.
				tt.obj = null;
			}

			// load for all applications if dynamic
			if (mri.isDynamicConfig()) {
				Iterator<Entry<QualifiedMetric, TimestampObject>> it2 = map.entrySet().iterator();
				while (it2.hasNext()) {
					Entry<QualifiedMetric, TimestampObject> entry = it2.next();

					// check if this is a query we are interested in
					if (entry.getKey().getMetricReference() == mri.getMeasure().getMetricReference()) {
						MeasureReferenceInterface<?> mriResponseTime = null;
						// First probe uses the entry's tags. If no subscribed measure matches, a
						// second probe uses application "<all-applications>", and the probe is
						// then rebuilt because its application was changed.
						mriQuery.setTags(entry.getKey().getTags());
						mriResponseTime = taggedMeasureIds.get(mriQuery);
						if (mriResponseTime == null) {
							mriQuery.setApplication("<all-applications>");
							mriResponseTime = taggedMeasureIds.get(mriQuery);
							mriQuery = mri.createMeasureForLookup();
						}

						// dynamic aggregation
						if (mriResponseTime == null) {
							UniqueMeasureIdentifierInterface umiDynamic = getOrCreateDynamicMeasure(null, ((MeasureReference) mri)
									.clone(), entry.getKey().getSourceName(), entry.getKey().getSourceHost(), entry.getKey()
									.getTags(), entry.getKey().getSourceGroup(), true);

							// Either measure not allowed or application filter doesn't
							// match
							if (umiDynamic != null) {
								if (entry.getValue().obj != null) {
									if (isStatCounterMeasure(mri.getMetricKeyId(), entry.getValue())) {
										CounterInterface sc = getMeasureStatCounter(entry.getValue());
										aggregator.aggregate(umiDynamic, sc.getMin(), sc.getMax(), sc
												.getCount(), sc.getSum(), entry.getValue().timestamp);
									} else
										aggregator.aggregate(umiDynamic, ((Double) entry.getValue().obj).doubleValue(),
												entry.getValue().timestamp);
								}
								// Cleared only when a dynamic measure exists, so another measure
								// of the same metric can still pick up an entry that got none.
								entry.getValue().obj = null;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * These fixed metric names always count as stat counters. Any other name depends on the value
	 * itself, and a null tt makes it false.
	 */
	private boolean isStatCounterMeasure(String metricKeyId, TimestampObject tt) {
		return  "Instrumentor Response Time".equals(metricKeyId) 
				|| "Performance Warehouse - Reading Charting data (Measurements)".equals(metricKeyId)
				|| "Performance Warehouse - Reading Incidents".equals(metricKeyId)
				|| "Performance Warehouse - Writing Incidents Time".equals(metricKeyId)
				|| "Performance Warehouse - Reading Charting data (Percentiles)".equals(metricKeyId)
				|| "Time needed to post-process a PurePath".equals(metricKeyId)
				|| "Time needed to analyze a PurePath".equals(metricKeyId)
				|| "UEM - VisitStore aging lock time".equals(metricKeyId)
				|| "UEM - Visit analysis time".equals(metricKeyId)
				|| "UEM - action correlation time".equals(metricKeyId)
				|| "Performance Warehouse - Saving Baselining Settings Time".equals(metricKeyId)
				|| "Performance Warehouse - Reading Baselining Settings Time".equals(metricKeyId)
				|| "Response Baseline Update Time".equals(metricKeyId)
				|| "Load Baseline Update Time".equals(metricKeyId)
				|| "Error Baseline Update Time".equals(metricKeyId)
				|| "Overall Baseline Update Time".equals(metricKeyId)
				|| "Number of updated BS UMIs per Interval".equals(metricKeyId)
				|| "Retest Measurements Time".equals(metricKeyId)
				|| "Number of immediately processed events".equals(metricKeyId)
				|| "Baselining Process Delayed".equals(metricKeyId)
				|| "UEM - Beacons (server)".equals(metricKeyId)
				|| (tt != null && tt.isStatCounterMetric());
	}

	private void analyzeMeasure(Map<QualifiedMetric, TimestampObject> map, MeasureReferenceInterface<?> mri) {
		if (mri.getMetricKeyId() == null) // invalid for some reason
			return;
		if (mri.getKeyId().equals("")) // invalid for some reason
			return;

		// dynamic measures are not analyzed here
		if (mri.isDynamic())
			return;

		// anaylze normal
		TimestampObject tt = map.get(new QualifiedMetric((mri.getMeasure()).getMetricReference()));
		if (tt == null)
			return;
		if (tt.obj == null)
			return;
		long timestamp = tt.timestamp;

		// Both memory pool metrics read one map of pool values.
		if (mri.getMetricKeyId().equals("Memory Pool"))
			analyzeMemoryPool(map, mri);
		else if (mri.getMetricKeyId().equals("Memory Pool Utilization"))
			analyzeMemoryPool(map, mri);
		else if ((mri.getMetricKeyId().equals("Business Transaction Measure Count"))
				|| (mri.getMetricKeyId().equals("Non Business Transaction Measure Count"))
				|| (mri.getMetricKeyId().equals("Total Non Business Transaction Measure Count"))
				|| (mri.getMetricKeyId().equals("Total Business Transaction Measure Count"))
				|| MetricGroups.isContextRelevantSelfMonitoringMetric(mri.getMetricKeyId())
				|| MetricGroups.isChannelRelevantSelfMonitoringMetric(mri.getMetricKeyId()))
			return;
		else {
			// -1 means no value. Any negative result from the branches below stops processing at
			// the check after them.
			double value = -1;
			CounterInterface sc = null;
			
			// Server process CPU is derived from a two-element array by calculateCpuUtilization
			// rather than read directly.
			if (mri.getMetricGroupKeyId().equals("dynaTrace Server Statistics")
					&& mri.getMetricKeyId().equals("Process CPU Utilization"))
				value = calculateCpuUtilization(tt);
			else if (isStatCounterMeasure(mri.getMetricKeyId(), tt)) { // handles stat counters or extended stat counters
				sc = getMeasureStatCounter(tt);
				if (sc != null)
					value = sc.getAvg();
			}
			else
				value = getMeasureValue(tt);

			if (value < 0)
				return;

			UniqueMeasureIdentifierInterface umi = getOrCreateMeasureIdentifier(mri);

			// Collector CPU comes in hundredths of a percent: 5000 gives (5000 / 10000) * 100 =
			// 50.0, and 12000 gives 120, which is clamped to 100.
			if (mri.getMetricGroupKeyId().equals("dynaTrace Collector Statistics")
					&& mri.getMetricKeyId().equals("Process CPU Utilization")) {
				value = ((value / 10000.0) * 100.0); // transform to percent
				if (value > 100) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "Received implausible value for Process CPU Utilization measure:" + value
								+ ". Truncating to max plausible value.");
					}
					value = 100.0;
				}
			}

			// process 'normal' measurements - no dynamic configuration - 
			if (umi != null && value >= 0) {
				// Measures with dynamic configuration skip plain aggregation; only their
				// per-source values are aggregated below. Stat counters keep their
				// min/max/count/sum; a null counter adds nothing.
				if (!mri.isDynamicConfig()) {
					if (isStatCounterMeasure(mri.getMetricKeyId(), tt)) {
						if (sc != null)
							aggregator.aggregate(umi, sc.getMin(), sc.getMax(), sc.getCount(), sc.getSum(), timestamp);
					} else {
						aggregator.aggregate(umi, value, timestamp);
					}
				}
			}

			// handle dynamic measurement creation ..
			if (mri.isDynamicConfig()) {
				// Per-source entries of this metric are read from the same input map.
				Map<QualifiedMetric, TimestampObject> metricValues = getMetricValues(map, mri.getMeasure().getMetricReference());

				Iterator<Entry<QualifiedMetric, TimestampObject>> it2 = metricValues.entrySet().iterator();
				while (it2.hasNext()) {
					Entry<QualifiedMetric, TimestampObject> entry = it2.next();

					// check if this is a query we are interested in
					QualifiedMetric qm = entry.getKey();

					// Entries without a source name or host, or for all agent groups, are not
					// aggregated per source here.
					if (qm.getSourceName().equals("") || qm.getSourceHost().equals("")
							|| qm.getSourceGroup().equals(ClientServerConstants.ALL_AGENT_GROUPS))
						continue;

					// dynamic aggregation
					UniqueMeasureIdentifierInterface umiDynamic = getOrCreateDynamicMeasure(null, mri, qm.getSourceName(), qm
							.getSourceHost(), null, qm.getSourceGroup(), true);

					// Either measure not allowed or application filter doesn't
					// match
					if (umiDynamic != null) {
						double dynamicVal = -1;
						CounterInterface dynamicSc = null;
						
						// The counter-or-value decision uses the parent's tt, not the entry's own
						// value.
						if (isStatCounterMeasure(mri.getMetricKeyId(), tt)) {
							dynamicSc = getMeasureStatCounter(entry.getValue());
							if (dynamicSc == null)
								continue;
							dynamicVal = dynamicSc.getAvg();
							
							if (dynamicVal < 0)
								continue;
							
							if (mri.getMetricGroupKeyId().equals("dynaTrace Server Statistics")
									&& mri.getMetricKeyId().equals("Process CPU Utilization")) {
								dynamicVal = ((dynamicVal / 10000.0) * 100.0); // transform to percent
							} else if (mri.getMetricGroupKeyId().equals("dynaTrace Collector Statistics") && 
									   mri.getMetricKeyId().equals("Process CPU Utilization")) {
								dynamicVal = ((dynamicVal / 10000.0) * 100.0); // transform to percent
							}
							
							// The counter's own min/max/count/sum are aggregated, not dynamicVal.
							aggregator.aggregate(umiDynamic, dynamicSc.getMin(), dynamicSc.getMax(), dynamicSc.getCount(), dynamicSc.getSum(), entry.getValue().timestamp);
						} else {
							// ok, for now we need to obtain the source value
							tt = getMeasureTimestampObject(map, umiDynamic.getMeasureReference());
							if (tt == null)
								continue;

							dynamicVal = getMeasureValue(tt);
							if (dynamicVal < 0)
								continue;
							if (mri.getMetricGroupKeyId().equals("dynaTrace Server Statistics")
									&& mri.getMetricKeyId().equals("Process CPU Utilization")) {
								// Same scaling as above: 2500 becomes 25.0.
								dynamicVal = ((dynamicVal / 10000.0) * 100.0); // transform to percent
							} else if (mri.getMetricGroupKeyId().equals("dynaTrace Collector Statistics") && 
									   mri.getMetricKeyId().equals("Process CPU Utilization")) {
								dynamicVal = ((dynamicVal / 10000.0) * 100.0); // transform to percent
							}
							aggregator.aggregate(umiDynamic, dynamicVal, tt.timestamp);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Expects a double[2]; the result is data[0] / data[1] * 100. For example, 30 and 60 give
	 * 50.0. A wrong length or a non-positive data[1] gives -1, and results above 100 are clamped
	 * to 100.
	 */
	private double calculateCpuUtilization(TimestampObject to)
	{
		double[] data = (double[]) to.obj;
		if (data == null)
			return -1;
		if (data.length != 2) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Internal error. Received invalid cpu utilization data");
			}
			return -1;
		}
		
		double machineCpuUtilization = data[0];
		double agentCpuUtilization = data[1];	
		if (agentCpuUtilization <= 0)
			return -1;
		
		double result = ((machineCpuUtilization / agentCpuUtilization) * 100.0);
		if (result > 100) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Received implausible value for Process CPU Utilization measure:" + result
						+ ". Truncating to max plausible value.");
			}
			result = 100.0;
		}
		return result;
	}
	
	private void analyzeMemoryPool(Map<QualifiedMetric, TimestampObject> map, MeasureReferenceInterface<?> mri) {
		// Exact class match, so subclasses of MemoryPoolMeasure are not aggregated here.
		if (!(mri.getMeasure().getClass() == MemoryPoolMeasure.class))
			return;

		// only the non-dynamic memory pool measure is aggregated here
		TimestampObject tt = null;
		MemoryPoolMeasure measure = (MemoryPoolMeasure) mri.getMeasure();
		tt = map.get(new QualifiedMetric(measure.getMetricReference()));

		if (tt == null)
			return;

		// The caller has already returned on a null obj for this same key. The value is assumed to
		// be a map keyed by JVM id, pool id and pool attribute id.
		double pool = getMemoryPoolValue((HashMap<MemoryPoolUtils.MemoryPoolMeasurementKey, Double>) tt.obj, measure);
		if (pool < 0)
			return;

		UniqueMeasureIdentifierInterface umi = getOrCreateMeasureIdentifier(mri);
		aggregator.aggregate(umi, pool, tt.timestamp);
	}

	private double getMemoryPoolValue(HashMap<MemoryPoolUtils.MemoryPoolMeasurementKey, Double> pool, MemoryPoolMeasure measure) {

		Double v = pool.get(new MemoryPoolUtils.MemoryPoolMeasurementKey(measure.getJvmId(), 
																		 measure.getPoolId(), 
																		 measure.getPoolAttributeId()));
		// A pool or attribute missing from this sample gives -1, and nothing is aggregated.
		if (v == null)
			return -1;

		return v.doubleValue();
	}
}
