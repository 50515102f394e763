/*
 * Turns externally supplied metric values into aggregated "Server Performance" measures; it does
 * no work on execution paths. processData is the main entry: for each subscribed measure,
 * writeMeasureValue reads a double through getMeasureValue, feeds it to the aggregator and adds it
 * to statisticMeasurements, and the batch then goes to the incident rule engine. For
 * dynamic-config measures, it also scans every value of the same metric and subscribes a
 * per-source measure through dynamicMeasureCheck. analyzeFromBuffer replays the average of the
 * latest time-series record for each subscribed measure. The state shared across these paths is
 * inherited: the measure lookup, statisticMeasurements and the queryDynamicUmi probe.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealtimeServerPerformanceAnalyzer extends
		RealtimeAbstractAnalyzer {
	private MetricGroupReference metricGroupReference;
	private IncidentRuleEngineInterface incidentRuleEngine = null;
	private TimeSeriesRecordProvider timeSeriesRecordProvider;
	
	public RealtimeServerPerformanceAnalyzer(Aggregator aggregator, TimeSeriesRecordProvider timeSeriesRecordProvider, MetricGroupReference metricGroup, IncidentRuleEngineInterface incidentRuleEngine, MeasureCenterInterface measureCenter) {
		// The group name passed here is the same key that subscribeMeasure and unsubscribeMeasure
		// compare against.
		super(aggregator, new ServerSystemIdProvider(), "Server Performance", measureCenter);
		this.timeSeriesRecordProvider = timeSeriesRecordProvider;
		this.metricGroupReference = metricGroup;
		this.incidentRuleEngine = incidentRuleEngine;
	}

	/**
	 * The execution-path hooks are empty because values arrive through processData rather than
	 * from path nodes.
	 */
	@Override
	protected void analyzeExecPathNode(ExecPathNode execPathNode,
			boolean isExceptionViolated, boolean isLoggerViolated) {
	}

	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {
	}

	@Override
	public void analyzeExecPathEnd() {
	}

	@Override
	public MetricGroupReference getSupportedMetrics() {
		return this.metricGroupReference;
	}

	@Override
	public boolean canAnalyzeNode(ExecPathNode node) {
		// Returning false declines every node, whatever its content.
		return false;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		return false;
	}

	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(
			NodeInfo nodeInfo, boolean checkNode) {
		// Returns null, not an empty collection, for any node info.
		return null;
	}

	/**
	 * Subscribes the measure if it belongs to the server performance metric group, otherwise returns null
	 */
	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
		Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
		// A missing link anywhere in the measure, metric and group chain yields null instead of a
		// NullPointerException.
		if(null == measure || null == measure.getMetricReference() || null == measure.getMetricReference().getMetricGroupReference())
				return null;
		
		if (!"Server Performance".equals(measure.getMetricReference().getMetricGroupReference().getKeyId())) return null;
		return super.subscribeMeasure(measureReference);
	}
	
	@Override
	public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
		Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
		// Applies the same null and group filter as subscribeMeasure, so measures of other groups
		// are silently ignored.
		if(null == measure || null == measure.getMetricReference() || null == measure.getMetricReference().getMetricGroupReference()) return;

		if (!"Server Performance".equals(measure.getMetricReference().getMetricGroupReference().getKeyId())) return;
		
		super.unsubscribeMeasure(measureReference, remove);
	}

	private UniqueMeasureIdentifier getOrCreateUmi(MeasureReference<?> newQueryMeasure) {
		// Reuses an existing identifier, repointing it at the newest reference object, or else
		// creates one with the current system id; either way the lookup entry is written again.
		UniqueMeasureIdentifier umi = measureLookUpGet(newQueryMeasure);
		if(null != umi)
			umi.setMeasureReference(newQueryMeasure);
		else
			umi = new UniqueMeasureIdentifier(this.systemIdProvider.getSystemId(), newQueryMeasure);

		measureLookUpPut(newQueryMeasure, umi, false);
		return umi;
	}
	
	public synchronized void processData(Map<QualifiedMetric, Object> metricValues) {
		// Clearing first means the rule engine sees only the values of this batch.
		statisticMeasurements.clear();
		// Relies on measureLookUpKeySet returning a List whose elements are MeasureReferences.
		List<MeasureReference<?>> localMeasures = (List<MeasureReference<?>>) (List<?>) measureLookUpKeySet();
		
		for (MeasureReference<?>measure : localMeasures) {
			writeMeasureValue(metricValues, measure);			
		}

		incidentRuleEngine.processMeasurements(statisticMeasurements, null, -1L);
	}
	
	@Override
	public synchronized void unsubscribeMeasures(boolean remove) {
		// Only delegates, but adds this analyzer's lock around the base call.
		super.unsubscribeMeasures(remove);
	}
	
	private void writeMeasureValue(Map<QualifiedMetric, Object> metricValues, MeasureReference<?> measureReference) {		
		// Measures without a metric key id, or with an empty key id, produce nothing.
		if (measureReference.getMetricKeyId() == null || measureReference.getKeyId().equals("")) {
			return;
		}

		UniqueMeasureIdentifier umi = null;
		double value = getMeasureValue(metricValues, measureReference);
		// A negative result is the sentinel for a missing or unusable value, so genuinely negative
		// metric values are dropped as well.
		if (value < 0) return;
		
		umi = getOrCreateUmi(measureReference);
		if (null != umi) {
			aggregator.aggregate(umi, value);
			addStatisticMeasurement(umi, value);
		}
		
		// After the configured measure itself, each source reporting the same metric may get its
		// own per-source measure.
		if (measureReference.isDynamicConfig()) {
			Map<QualifiedMetric, Object> values = getMetricValues(metricValues, measureReference.getMeasure().getMetricReference());
			for (QualifiedMetric qualifiedMetric: values.keySet()) {
				//Check if Qualified Metric is valid
				if (qualifiedMetric.getSourceName().equals("") || qualifiedMetric.getSourceHost().equals("") || (qualifiedMetric.getSourceGroup().equals(ClientServerConstants.ALL_AGENT_GROUPS))) {
					if (qualifiedMetric.getSourceCollector().equals("") || qualifiedMetric.getSourceName().equals("")) {
						continue;
					}
				}
				
				// A null result, including one for an already subscribed dynamic measure, skips
				// aggregation here.
				umi = dynamicMeasureCheck(null, measureReference, qualifiedMetric.getSourceName(), qualifiedMetric.getSourceHost(), qualifiedMetric.getSourceGroup(), qualifiedMetric.getSourceCollector());
				if (null != umi) {
					// The value is read again through the dynamic reference, whose agent, host,
					// group and collector match this source's key.
					value = getMeasureValue(metricValues, umi.getMeasureReference());
					if (value < 0) continue;
					
					aggregator.aggregate(umi, value);
					addStatisticMeasurement(umi, value);
				}
			}
		} 
	}
	
	protected UniqueMeasureIdentifier dynamicMeasureCheck(UniqueMeasureIdentifier umi, MeasureReference<?>measure, String agentName, String hostName, AgentGroupReference sourceGroupId, String collectorId) {
		// The umi argument is returned unchanged when nothing is subscribed; the caller passes
		// null.
		String keyId = measure.getKeyId();
		
		// check if dynamic umi exists
		queryDynamicUmi.getMeasureReference().setAgentName(agentName);
		queryDynamicUmi.getMeasureReference().setAgentHost(hostName);
		queryDynamicUmi.getMeasureReference().setKeyId(keyId);
		// Key id and parent key id are both set to the configured measure's key id.
		queryDynamicUmi.getMeasureReference().setParentKeyId(measure.getKeyId());
		queryDynamicUmi.getMeasureReference().setMetricKeyId(measure.getMetricKeyId());
		queryDynamicUmi.getMeasureReference().setMetricGroupKeyId(measure.getMetricGroupKeyId());
		queryDynamicUmi.getMeasureReference().setCollectorId(collectorId);

		if (measureCenter.isDynamicMeasureSubscribed(queryDynamicUmi) == null) {
			if (measure.isDynamicConfig()) {
				// The clone is marked as non-aggregated and chartable and given this source's
				// identity; subscribing it goes through this class's group filter.
				MeasureReference<?> dynamicMeasureReference = measure.clone(); 
				dynamicMeasureReference.setRuntimeId(0);
				dynamicMeasureReference.setKeyId(keyId);
				dynamicMeasureReference.getMeasure().setAggregated(false);
				dynamicMeasureReference.getMeasure().setChartable(true);
				dynamicMeasureReference.setAgentName(agentName);
				dynamicMeasureReference.setAgentHost(hostName);
				dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);
				dynamicMeasureReference.setCollectorId(collectorId);
				umi = subscribeMeasure(dynamicMeasureReference);		
			}					
		} else {
			if (measure.isDynamicConfig()) {
				// The inner dynamic-config checks always pass when called from writeMeasureValue,
				// which tests the same flag first.
				umi = null; // dynamic measure is already subscribed
			}
		}
		return umi;
	}

	@Override
	protected void addStatisticMeasurement(UniqueMeasureIdentifier umi, double measurement) {
		StatCounter statCounter = statisticMeasurements.get(umi);
		
		// Several values for the same identifier in one batch accumulate in a single counter.
		if(null == statCounter) statCounter = new StatCounter();
		
		statCounter.add(measurement);
		
		// The put is needed only for a newly created counter, but it is harmless for an existing
		// one.
		statisticMeasurements.put(umi, statCounter);		
	}
	
    /**
     * Not synchronized, unlike processData; each measure without an identifier or a stored record
     * is skipped.
     */
    public void analyzeFromBuffer()
    {
    	for (MeasureReference<?> measureReference: (List<MeasureReference<?>>) (List<?>) measureLookUpKeySet()) {
    		addMeasurementFromBuffer(measureReference);
    	}
    }
    
	private void addMeasurementFromBuffer(MeasureReference<?> measureReference) {
		UniqueMeasureIdentifier umi = measureLookUpGet(measureReference);
		StatisticalRecord statisticalRecord = (null == umi) ? null : this.timeSeriesRecordProvider.getLatestStatisticalRecord(umi);
		if(null != statisticalRecord)
		{
			// Only the record's average is forwarded, as a path measurement.
			addPathMeasurement(umi, statisticalRecord.getAvg());
		}	
	}
	
    private double getMeasureValue(Map<QualifiedMetric, Object> metricValues, MeasureReference<?> measureReference) {
    	Measure<?> measure = measureReference.getMeasure();
    	// The lookup key must equal a map key on all five parts: agent name, host, first source
    	// group, metric reference and collector.
    	QualifiedMetric qualifiedMetric = new QualifiedMetric(measureReference.getAgentName(), measureReference.getAgentHost(), measure.getFirstSourceGroupId(), measure.getMetricReference(), measureReference.getCollectorId());
    	Object value = metricValues.get(qualifiedMetric);

		// -1 is returned when there is no value or the value is neither a Double nor a
		// StatCounter.
		double dbl = -1;
		if (value == null) return dbl;
		
		if (value.getClass() == Double.class) {
			dbl = ((Double)value).doubleValue();
		} else if (value.getClass() == StatCounter.class) {
			// Metrics aggregated as sum report the counter's sum; every other aggregation type
			// reports its average.
			if (measure.getMetric().getAggrType() == AggrType.sum) {
				dbl = ((StatCounter)value).getSum();
			} else {
				dbl = ((StatCounter)value).getAvg();
			}
		}
		return dbl;
	}
    
    private Map<QualifiedMetric, Object> getMetricValues(Map<QualifiedMetric, Object> metricValues, MetricReference metricReference) {
    	// A new map is built on each call by a linear scan, keeping every entry whose metric
    	// reference equals the given one, whatever its source.
    	Map<QualifiedMetric, Object> qualifiedMetrics = new HashMap<QualifiedMetric, Object>();
    	QualifiedMetric qualifiedMetric; 
    	Object object;
    	for(Map.Entry<QualifiedMetric, Object> entry : metricValues.entrySet()) {
    		qualifiedMetric = entry.getKey();
    		if (qualifiedMetric.getMetricReference().equals(metricReference)) {
        		object = entry.getValue();
        		qualifiedMetrics.put(qualifiedMetric, object);
    		}
    	}
    	return qualifiedMetrics;
    }
}
