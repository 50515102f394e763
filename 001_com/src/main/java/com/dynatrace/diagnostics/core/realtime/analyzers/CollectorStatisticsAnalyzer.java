package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Reports the collector statistics measures.
 */
public class CollectorStatisticsAnalyzer extends BaseRealtimeAnalyzer {

	/**
	 * Defines the collector statistics analyzer.
	 */
	public CollectorStatisticsAnalyzer(MetricGroupContext analyzerContext) {
		super(analyzerContext, "dynaTrace Collector Statistics");
	}
	
	@Override
	public synchronized void analyze(Map<QualifiedMetric, TimestampObject> metricValues) {
		
		List<MeasureReferenceInterface<?>> localMeasureConfigs = measureLookUpKeySet();
		
		for (int i = 0, n = localMeasureConfigs.size(); i < n; i++) {
			updateMeasure(metricValues, localMeasureConfigs.get(i));
		}
	}
	
	private boolean isInstrumentorResponseTime(String metricKey) {
		return "Instrumentor Response Time".equals(metricKey);
	}

	/**
	 * Updates the specified measure.
	 */
	private void updateMeasure(
			Map<QualifiedMetric, TimestampObject> metricVals, 
			MeasureReferenceInterface<?> ref) {
		
		if (ref.getMetricKeyId() == null || ref.getKeyId().equals("")) {
			return;
		}
		
		double topValue							= -1;
		UniqueMeasureIdentifierInterface match	= null;
		CounterInterface counter				= null;

		//Grab the requested values
		TimestampObject metricResObj			= getMeasureTimestampObject(metricVals, ref);
		// Instrumentor Response Time delivers a stat counter. Its average is used only for the
		// sign check; min, max, count and sum are what get aggregated.
		if (isInstrumentorResponseTime(ref.getMetricKeyId())) {
			//This is a counter value
			counter = getMeasureStatCounter(metricResObj);
			if (counter != null) {
				topValue = counter.getAvg();
			}
		} else {
			topValue = getMeasureValue(metricResObj);
		}
		
		// -1 also covers a missing counter or value. The whole measure is then skipped, including
		// its per-source instances.
		if (topValue < 0) {
			return;
		}

		// The timestamp is -1 when no result object exists.
		long timeStamp = (metricResObj == null) ? -1 : metricResObj.timestamp;

		match = getOrCreateMeasureIdentifier(ref);

		// Example: a raw value of 4500 becomes 45.0. Raw values above 10000 scale above 100 and
		// are capped to 100.
		if (ref.getMetricKeyId().equals("Process CPU Utilization")) {
			//Scale the reported value to a percentage: multiply by 100 / 10000
			topValue = (topValue / 10000) * 100;
			//Cap implausible values
			if (topValue > 100) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Received implausible value for Process CPU Utilization measure:" + topValue + ". Truncating to max plausible value.");
				}
				topValue = 100;
			}
		}

		//Just put it in the aggregator here
		if (match != null && topValue >= 0) {
			if (isInstrumentorResponseTime(ref.getMetricKeyId())) {
				if (counter != null) {
					aggregator.aggregate(match, counter.getMin(), counter.getMax(), counter.getCount(), 
											counter.getSum(), timeStamp);
				}
			} else {
				aggregator.aggregate(match, topValue, timeStamp);
			}
		}

		// is this a dynamic measure?
		if (ref.isDynamicConfig()) {

			// get all meta data source agents and create instance of
			// mesureIdentifier holding on for them
			Map<QualifiedMetric, TimestampObject> jvmMemMap = getMetricValues(metricVals, ref.getMeasure().getMetricReference());

			// One dynamic measure per source that has a name, a host and a specific agent group.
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

				double dvalue = -1;
				if (isInstrumentorResponseTime(ref.getMetricKeyId())) {
					//It's a StatCounter
					counter = getMeasureStatCounter(jvmMem.getValue());
					if (counter != null) {
						// A counter with a negative average is skipped. Otherwise the counter's
						// min, max, count and sum are aggregated, not dvalue.
						if ((dvalue = counter.getAvg()) < 0)
							continue;
						if (ref.getMetricKeyId().equals("Process CPU Utilization")) {
							//Scale the reported value to a percentage: multiply by 100 / 10000
							dvalue = (dvalue / 10000) * 100;
						}

						aggregator.aggregate(dynamicMatch, counter.getMin(), counter.getMax(), counter.getCount(), 
								counter.getSum(), jvmMem.getValue().timestamp);
					}
				} else {
					// Negative per-source values are skipped. Per-source CPU values are scaled but
					// not capped at 100.
					if ((dvalue = getMeasureValue(jvmMem.getValue())) < 0) {
						continue;
					}

					if (ref.getMetricKeyId().equals("Process CPU Utilization")) {
						//Scale the reported value to a percentage: multiply by 100 / 10000
						dvalue = (dvalue / 10000) * 100;
					}

					aggregator.aggregate(dynamicMatch, dvalue, jvmMem.getValue().timestamp);	
				}
			}
		}
	}
}
