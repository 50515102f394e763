/*
 * Aggregates system performance values for each subscribed measure. The value is found under a key
 * built from agent name, host, first source group, metric reference and collector, and handed as
 * an object to aggregator.aggregateStatisticalObject unless it reads as negative or of an unknown
 * type. For measures with dynamic configuration it also walks the per-source entries of the same
 * metric, gets a dynamic measure for each through subscribeDynamicMeasure, and aggregates that
 * measure's own value. analyze is synchronized, so its calls do not overlap on this instance.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemPerformanceAnalyzer extends BaseRealtimeAnalyzer {
	public SystemPerformanceAnalyzer(MetricGroupContext context) {
		super(context, "dynaTrace System Performance");
	}

	@Override
	public synchronized void analyze(Map<QualifiedMetric, TimestampObject> map) {
		// go through our lookupMeasures and aggregateMetrics them
		List list = measureLookUpKeySet();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			MeasureReferenceInterface<?> mri = (MeasureReferenceInterface<?>) list.get(i);
			analyzeMeasure(map, mri);
		}
	}
	
	/**
	 * Null, a negative Double, or a StatCounter or ExtendedStatCounter2 whose last value is
	 * negative all count as empty. Any other class keeps v at -1 and is empty too; a Double 0.0 is
	 * not.
	 */
	private boolean isEmptyValue(Object obj) {
		if (obj == null)
			return true;

		double v = -1;
		if (obj.getClass() == Double.class)
			v = ((Double) obj).doubleValue();
		else {
			if (obj.getClass() == StatCounter.class
				|| obj.getClass() == ExtendedStatCounter2.class)
				v = ((StatCounter)obj).getLast();
		}
		
		return v < 0;
	}

	private void analyzeMeasure(Map<QualifiedMetric, TimestampObject> map, MeasureReferenceInterface<?> mri) {
		if (mri.getMetricKeyId() == null) // invalid for some reason
			return;
		if (mri.getKeyId().equals("")) // invalid for some reason
			return;

		TimestampObject mro = findTimestampObject(map, mri);
		if (mro == null)
			return;
		if (mro.obj == null)
			return;

		// no measurements stored for negative values
		Object obj = mro.obj;
		if (isEmptyValue(obj))
			return;

		// A measure with dynamic configuration is aggregated here as well as through its
		// per-source measures below.
		UniqueMeasureIdentifierInterface umi = getOrCreateMeasureIdentifier(mri);
		if (umi != null)
			aggregator.aggregateStatisticalObject(umi, obj, mro.timestamp);

		// handle dynamic measurement creation ..
		if (mri.isDynamicConfig()) {
			Map<QualifiedMetric, TimestampObject> metricValues = getMetricValues(map, mri.getMeasure().getMetricReference());
			
			Iterator<QualifiedMetric> it2 = metricValues.keySet().iterator();
			while (it2.hasNext()) {
				QualifiedMetric qm = it2.next();

				// check if this is a query we are interested in
				boolean interesting = ((!qm.getSourceName().equals("") && 
						                !qm.getSourceHost().equals("") && 
				                        !qm.getSourceGroup().equals(ClientServerConstants.ALL_AGENT_GROUPS)) || 
				               (!qm.getSourceCollector().equals("") && !qm.getSourceName().equals("")));
				
				if (interesting) {
					// dynamic aggregation
					UniqueMeasureIdentifierInterface umiDynamic = subscribeDynamicMeasure(null, mri, qm
							.getSourceName(), qm.getSourceHost(), qm.getSourceGroup(), qm.getSourceCollector());
					
					if (umiDynamic != null) {
						// The lookup uses the dynamic measure's own agent name, host, group and
						// collector.
						mro = findTimestampObject(map, umiDynamic.getMeasureReference());
						// no measurements stored for negative values
						if (mro == null || mro.obj == null || isEmptyValue(mro.obj)) 
							continue;
						
						aggregator.aggregateStatisticalObject(umiDynamic, mro.obj, mro.timestamp);
					}
				}
			}
		}
	}
	
	/**
	 * Overwrites fields of the inherited queryDynamicUmi on every call, so the probe holds
	 * whatever the last caller set.
	 */
	protected UniqueMeasureIdentifierInterface subscribeDynamicMeasure(UniqueMeasureIdentifierInterface umiParent, MeasureReferenceInterface<?> mriParent, String sourceName, String sourceHost, AgentGroupReference sourceGroup, String sourceCollector) {
		String key = mriParent.getKeyId();

		// update at first the queryDynamicUmi at the correct host, app, key 
		// this is done to save creating an umi object each time we try to subscribe
		queryDynamicUmi.getMeasureReference().setAgentName(sourceName);
		queryDynamicUmi.getMeasureReference().setAgentHost(sourceHost);
		queryDynamicUmi.getMeasureReference().setKeyId(key);
		queryDynamicUmi.getMeasureReference().setParentKeyId(mriParent.getParentKeyId());
		queryDynamicUmi.getMeasureReference().setMetricKeyId(mriParent.getMetricKeyId());
		queryDynamicUmi.getMeasureReference().setMetricGroupKeyId(mriParent.getMetricGroupKeyId());
		queryDynamicUmi.getMeasureReference().setCollectorId(sourceCollector);

		// check if already dynamic measure exists; if not subscribe new dynamic
		// measure
		if (measureCenter.isDynamicMeasureSubscribed(queryDynamicUmi) == null) {
			if (mriParent.isDynamicConfig()) {
				MeasureReferenceInterface<?> mri = mriParent.cloneForNewDynamicMeasure();
				mri.setKeyId(key);
				mri.setAgentName(sourceName);
				mri.setAgentHost(sourceHost);
				mri.getMeasure().setFirstSourceGroupIdUnSynced(sourceGroup);
				mri.setCollectorId(sourceCollector);
				return subscribeMeasure(mri, true);
			}			
		} else {
			if (mriParent.isDynamicConfig()) 
				return null;
		}
		return umiParent;
	}
	
	private TimestampObject findTimestampObject(Map<QualifiedMetric, TimestampObject> map, MeasureReferenceInterface<?> mri) {
		MeasureInterface measure = mri.getMeasure();
		if(measure == null)
			return null;
		
		// The key combines agent name, host, first source group, metric reference and collector
		// id; a measure reference without a measure gives null.
		return map.get(new QualifiedMetric(mri.getAgentName(), mri.getAgentHost(), measure.getFirstSourceGroupId(), 
				                           measure.getMetricReference(), mri.getCollectorId()));
	}

}
