package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;

/**
 * Reports the client statistics measures.
 */
public class ClientStatisticsAnalyzer extends BaseRealtimeAnalyzer {

	/**
	 * Defines the client statistics analyzer.
	 */
	public ClientStatisticsAnalyzer(MetricGroupContext analyzerContext) {
		super(analyzerContext, "dynaTrace Client Statistics");
	}
	
	/**
	 * Synchronized, so only one analyze runs per instance at a time.
	 */
	@Override
	public synchronized void analyze(Map<QualifiedMetric, TimestampObject> metricValues) {
		
		List<MeasureReferenceInterface<?>> localMeasureConfigs = measureLookUpKeySet();
		
		for (int i = 0, n = localMeasureConfigs.size(); i < n; i++) {
			updateMeasure(metricValues, localMeasureConfigs.get(i));
		}
	}
	
	/**
	 * Updates the specified measure.
	 */
	private void updateMeasure(
			Map<QualifiedMetric, TimestampObject> metricValues,
			MeasureReferenceInterface<?> ref) {

		// References without a metric key id, or with an empty key id, are skipped.
		if (ref.getMetricKeyId() == null || ref.getKeyId().equals("")) {
			return;
		}

		double topValue					= -1;
		UniqueMeasureIdentifierInterface match	= null;
		
		TimestampObject metricResObj					= getMeasureTimestampObject(metricValues, ref);
		double value									= getMeasureValue(metricResObj);
		// A negative value means no usable data. The measure is skipped entirely, including its
		// per-source instances.
		if (value < 0) {
			return;
		}
		
		// The timestamp is -1 when no result object exists.
		long timeStamp									= (metricResObj == null) ? -1 : metricResObj.timestamp;

		match = getOrCreateMeasureIdentifier(ref);

		
		//Just put it in the aggregator here
		if (match != null && value >= 0) {
			aggregator.aggregate(match, value, timeStamp);
		}

		// is this a dynamic measure?
		if (ref.isDynamicConfig()) {

			// get all meta data source agents and create instance of
			// mesureIdentifier holding on for them
			Map<QualifiedMetric, TimestampObject> jvmMemMap = getMetricValues(metricValues, ref.getMeasure().getMetricReference());

			// One dynamic measure per source. Entries missing a name, host or specific agent group
			// are skipped.
			for (Map.Entry<QualifiedMetric, TimestampObject> jvmMem : jvmMemMap.entrySet()) {
				QualifiedMetric qualMetric = jvmMem.getKey();
				String name = qualMetric.getSourceName();
				String host = qualMetric.getSourceHost();
				AgentGroupReference group = qualMetric.getSourceGroup();
				
				//If name, host, or group are not available we cannot make a decent dynamic measure
				if (name.equals("") || host.equals("") || group.equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
					continue;
				}

				UniqueMeasureIdentifierInterface dynamicMatch = getOrCreateDynamicMeasure(null, ref, name, host, null, group, true);
				if (dynamicMatch == null) {
					continue;
				}

				// Negative per-source values are skipped without aggregating.
				double dvalue = -1;
				if ((dvalue = getMeasureValue(jvmMem.getValue())) < 0)
					continue;

				aggregator.aggregate(dynamicMatch, dvalue, jvmMem.getValue().timestamp);
			}
		}

	}
}
