/*
 * Converts webserver metrics event records into measurements of the webserver metric group.
 * handleEvent ignores every other record class, then takes the measure key list and the metric
 * group once and records each metric with the record's agent and the timestamp. When the agent
 * marks the record with isDtangMetric it supplies the rates itself; otherwise rates are derived
 * from the delta counters and the interval length. A value of -1 marks a missing input, and
 * safeDivide and nonNegativeDifference pass it through as -1.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.WebserverMetricsEventRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

import java.util.List;

public class WebserverMetricsAnalyzer extends DeltaMetricAnalyzer
{
	public WebserverMetricsAnalyzer(MetricGroupContext metricGroupContext, IncidentRuleEngineInterface incidentRuleEngine, DeltaGeneratorSupport deltaSup)
	{
		super(metricGroupContext, incidentRuleEngine, deltaSup);
	}

	@Override
	protected void handleEvent(EventRecord r)
	{
		// This is an exact class comparison, so subclasses of WebserverMetricsEventRecord are
		// ignored as well.
		if (r.getClass() != WebserverMetricsEventRecord.class)
			return;
		WebserverMetricsEventRecord record = (WebserverMetricsEventRecord)r;
		// Fetched once per event and shared by every recordMeasurement call below.
		List<MeasureReferenceInterface<?>> uniqueIds = measureLookUpKeySet();
		final long timestamp = r.getTimestampForRta();
		MetricGroupReferenceInterface mg = MetricGroupFactory.instance().createWebserverMetricsGroup();

		if (record.isDtangMetric) {
			//
			// rates are delivered directly by the agent
			//
			recordMeasurement(mg.get("webserver request rate"), record.requestsPerSecond, record.getAgentRecord(), timestamp, uniqueIds);
			recordMeasurement(mg.get("webserver transfer rate per second"), record.trafficPerSecond, record.getAgentRecord(), timestamp, uniqueIds);
			recordMeasurement(mg.get("webserver transfer rate per request"), record.trafficPerRequest, record.getAgentRecord(), timestamp, uniqueIds);
		} else {
			//
			// rates are derived from the deltas and the interval
			//
			recordMeasurement(mg.get("webserver request rate"), safeDivide(record.drequests, record.intervalSec), record.getAgentRecord(), timestamp,
					uniqueIds);
			// Derived rates divide deltas by the interval, e.g. dtraffic 6000 over intervalSec 60
			// gives 100.0 per second; the per-request rate divides traffic by requests, e.g. 6000
			// / 30 = 200.0.
			recordMeasurement(mg.get("webserver transfer rate per second"), safeDivide(record.dtraffic, record.intervalSec), record.getAgentRecord(), timestamp,
					uniqueIds);
			recordMeasurement(mg.get("webserver transfer rate per request"), safeDivide(record.dtraffic, record.drequests), record.getAgentRecord(), timestamp,
					uniqueIds);
		}

		recordMeasurement(mg.get("webserver busy threads"), record.activeThreads, record.getAgentRecord(), timestamp, uniqueIds);
		recordMeasurement(mg.get("webserver idle threads"), record.idleThreads, record.getAgentRecord(), timestamp, uniqueIds);
		recordMeasurement(mg.get("webserver max threads"), record.maxThreads, record.getAgentRecord(), timestamp, uniqueIds);
		// Raw deltas and thread and connection counts are recorded as they are, including any -1.
		recordMeasurement(mg.get("webserver requests"), record.drequests, record.getAgentRecord(), timestamp, uniqueIds);
		recordMeasurement(mg.get("webserver bytes sent"), record.dtraffic, record.getAgentRecord(), timestamp, uniqueIds);
		recordMeasurement(mg.get("webserver active connections"), record.activeConnection, record.getAgentRecord(), timestamp, uniqueIds);

		recordMeasurement(mg.get("webserver handled connections rate per second"), safeDivide(record.dhandleConnection, record.intervalSec), record.getAgentRecord(),
				timestamp, uniqueIds);

		// Dropped connections are accepted minus handled per second, e.g. 120 accepted, 90 handled
		// and a 10 second interval give 3.0; if more were handled than accepted the result is -1.
		recordMeasurement(
				mg.get("webserver dropped connections rate per second"),
				safeDivide(
						nonNegativeDifference(record.dacceptConnection, record.dhandleConnection),
						record.intervalSec
					),
				record.getAgentRecord(),
				timestamp,
				uniqueIds
		);

		recordMeasurement(mg.get("webserver read connections"), record.reading, record.getAgentRecord(), timestamp, uniqueIds);
		recordMeasurement(mg.get("webserver write connections"), record.writing, record.getAgentRecord(), timestamp, uniqueIds);
		recordMeasurement(mg.get("webserver wait connections"), record.waiting, record.getAgentRecord(), timestamp, uniqueIds);
	}

	/**
	 * Returns -1 for a missing numerator or denominator or a zero denominator; otherwise the
	 * division is done in floating point, so 10 / 4 gives 2.5, not 2.
	 */
	private double safeDivide(long n, long d)
	{
		if ((n == -1) || (d == -1) || (d == 0))
			return -1;
		return (double)n / d;
	}

	/**
	 * Returns -1 when either value is missing or val2 exceeds val1, so the result is never another
	 * negative number.
	 */
	private long nonNegativeDifference(long val1, long val2)
	{
		if ((val1 == -1) || (val2 == -1) || (val2 > val1)) {
			return -1;
		} else {
			return val1 - val2;
		}
	}
}
