/*
 * Turns each process performance event into measurements of a set of process metrics. handleEvent
 * accepts only records whose class is exactly ProcessPerformanceEventRecord, then reads the
 * event's validBitSet. Each set bit index gates one field, which is recorded under the named
 * metric of the supported metric group through recordProcessMeasurement and on to the inherited
 * recordMeasurement. All recordings for one event share one timestamp, one agent and one reversed
 * measure key list. When both the CPU system bit and the CPU user bit are set, the agent's process
 * CPU time is also updated.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.ProcessPerformanceEventRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.Collections;
import java.util.List;

public class ProcessPerformanceAnalyzer extends DeltaMetricAnalyzer {

	public ProcessPerformanceAnalyzer(MetricGroupContext c, IncidentRuleEngineInterface incidentEngineQueue,
			DeltaGeneratorSupport generator) {
		super(c, incidentEngineQueue, generator);
	}

	@Override
	protected void handleEvent(EventRecord eventRecord) {
		long timestamp = eventRecord.getTimestampForRta();
		// This is an exact class comparison, not instanceof, so records of any subclass of
		// ProcessPerformanceEventRecord fall through and nothing is recorded for them.
		if (eventRecord.getClass() == ProcessPerformanceEventRecord.class) {
			MetricGroupReferenceInterface metricGroup = getSupportedMetrics();
			ProcessPerformanceEventRecord event = (ProcessPerformanceEventRecord) eventRecord;

			// An event with no valid bits records nothing and leaves the agent's process CPU time
			// untouched.
			if (!event.validBitSet.isEmpty()) {

				List<MeasureReferenceInterface<?>> measureLookUpKeySet = measureLookUpKeySet();
				// The list is reversed in place once per event, and the same reversed list is
				// handed to every recording below, so all metrics of this event are looked up in
				// the same order.
				Collections.reverse(measureLookUpKeySet);

				// The checks do not run in bit order; each bit index is tied to one field, e.g.
				// bit 12 to cpuTimeReal and bit 0 to cpuUsage, and a cleared bit simply skips that
				// metric.
				if (event.validBitSet.get(12)) {
					recordProcessMeasurement(metricGroup.get("Process execution time"), event.cpuTimeReal,
							event.getAgentRecord(), timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(11)) {
					recordProcessMeasurement(metricGroup.get("CPU time system"), event.cpuTimeSystem,
							event.getAgentRecord(), timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(10)) {
					recordProcessMeasurement(metricGroup.get("CPU time user"), event.cpuTimeUser, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}
				// The sum is stored on the agent only when both CPU parts are valid, e.g. system
				// 30 plus user 70 gives a process CPU time of 100; with either bit missing the
				// agent's previous value stays.
				if (event.validBitSet.get(11) && event.validBitSet.get(10)) {
					eventRecord.getAgentRecord().setProcessCpuTime(event.cpuTimeSystem + event.cpuTimeUser);
				}

				if (event.validBitSet.get(1)) {
					// Memory and I/O byte values are divided by 1024 before recording, so a
					// memoryConsumption of 2048 is recorded as 2.0.
					recordProcessMeasurement(metricGroup.get("Current Overall Memory Consumption"),
							(double) event.memoryConsumption / 1024d, event.getAgentRecord(), timestamp,
							measureLookUpKeySet);
				}
				if (event.validBitSet.get(2)) {
					recordProcessMeasurement(metricGroup.get("Current Thread count"), event.threadCount,
							event.getAgentRecord(), timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(3)) {
					recordProcessMeasurement(metricGroup.get("I/O bytes read"), (double) event.bytesRead / 1024d,
							event.getAgentRecord(), timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(4)) {
					recordProcessMeasurement(metricGroup.get("I/O bytes written"), (double) event.bytesWritten / 1024d,
							event.getAgentRecord(), timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(5)) {
					recordProcessMeasurement(metricGroup.get("I/O reads"), event.reads, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(6)) {
					recordProcessMeasurement(metricGroup.get("I/O writes"), event.writes, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(9)) {
					recordProcessMeasurement(metricGroup.get("GUI resources"), event.guiResources,
							event.getAgentRecord(), timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(8)) {
					recordProcessMeasurement(metricGroup.get("Handle count"), event.handleCount, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(7)) {
					recordProcessMeasurement(metricGroup.get("Page faults"), event.pageFaults, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(0)) {
					recordProcessMeasurement(metricGroup.get("Current CPU load"), event.cpuUsage, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(13)) {
					recordProcessMeasurement(metricGroup.get("GDI objects"), event.gdiObjects, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(14)) {
					recordProcessMeasurement(metricGroup.get("User objects"), event.userObjects, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(17)) {
					recordProcessMeasurement(metricGroup.get("Online CPUs"), event.onlineCpus, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}
				if (event.validBitSet.get(18)) {
					recordProcessMeasurement(metricGroup.get("CPU time total"), event.cpuTotal, event.getAgentRecord(),
							timestamp, measureLookUpKeySet);
				}

			}
		}
	}

	/**
	 * Protected and not final, so a subclass may override it to change how each single value is
	 * recorded; here it passes all arguments straight through.
	 */
	protected void recordProcessMeasurement(MetricReferenceInterface metric, double value, AgentRecord agent,
			long timestamp, List<MeasureReferenceInterface<?>> measureLookUpKeySet) {
		recordMeasurement(metric, value, agent, timestamp, measureLookUpKeySet);
	}
}
