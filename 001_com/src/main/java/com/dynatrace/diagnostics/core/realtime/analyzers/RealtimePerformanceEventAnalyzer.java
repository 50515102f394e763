/*
 * Turns process performance events into realtime measurements. addMeasurements takes a record only
 * when its class is exactly ProcessPerformanceEventRecord. For each bit set in the event's
 * validBitSet, it looks up a metric by display name in the process-performance group and passes
 * the matching field to addMeasure. It also stores the summed system and user CPU time on the
 * agent record. addMeasure runs the value through diff, walks the subscribed measure references
 * whose metric key matches, checks agent group, agent and host, and records the value with
 * addMeasurement. metricGroupReference is what getSupportedMetrics returns and what
 * isMeasureSupported compares against.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.ProcessPerformanceEventRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.List;
import java.util.logging.Level;

/**
 * Class that gathers the performance information of the processes from process performance
 * events.
 */
public class RealtimePerformanceEventAnalyzer extends RealtimeAbstractCyclicEventAnalyzer {

  /**
   * Group this analyzer reports as supported. setMetricGroup replaces only this field, not the key
   * id already given to the superclass constructor.
   */
  private MetricGroupReference metricGroupReference = null;

  public RealtimePerformanceEventAnalyzer(Aggregator aggregator,
      TimeSeriesRecordProvider timeSeriesRecordProvider, SystemIdAware systemIdProvider,
      MetricGroupReference metricGroup,
      IncidentRuleEngineInterface incidentRuleEngine,
      MeasureCenterInterface measureCenter) {
    // The metric group's key id goes to the superclass, so metricGroup must be non-null or
    // construction throws NullPointerException.
    super(aggregator, timeSeriesRecordProvider, systemIdProvider,
        metricGroup.getKeyId(), incidentRuleEngine, measureCenter);

    metricGroupReference = metricGroup;
  }

  @Override
  protected void addMeasurements(EventRecord eventRecord) {
    // The metrics below come from the factory's process-performance group, looked up by display
    // name, and not from metricGroupReference.
    MetricGroupReference processPerformanceMetricGroup = MetricGroupFactory.instance()
        .createProcessPerformanceMetricGroup();

    // The class is compared exactly, so subclasses of ProcessPerformanceEventRecord are ignored
    // just like other event types.
    if (eventRecord.getClass() != ProcessPerformanceEventRecord.class) {
      return;
    }

    // the indices passed to validBitSet mark which values of the event are valid
    ProcessPerformanceEventRecord event = (ProcessPerformanceEventRecord) eventRecord;
    // Each validBitSet index gates one field; an unset bit means the field is skipped for this
    // event, not recorded as zero.
    if (event.validBitSet.get(12)) {
      addMeasure(processPerformanceMetricGroup.get("Process execution time"), event.cpuTimeReal,
          event.getAgentRecord());
    }
    if (event.validBitSet.get(11)) {
      addMeasure(processPerformanceMetricGroup.get("CPU time system"), event.cpuTimeSystem,
          event.getAgentRecord());
    }
    if (event.validBitSet.get(10)) {
      addMeasure(processPerformanceMetricGroup.get("CPU time user"), event.cpuTimeUser,
          event.getAgentRecord());
    }
    // Needs both CPU bits, e.g. cpuTimeSystem 2.5 plus cpuTimeUser 4.0 stores 6.5. This runs
    // whatever addMeasure did with the two values.
    if (event.validBitSet.get(11)
        && event.validBitSet.get(10)) {
      // set up overall process cpu time on the agent record
      eventRecord.getAgentRecord().setProcessCpuTime(
          event.cpuTimeSystem + event.cpuTimeUser);
    }



    // byte based values are converted to kilobytes
    if (event.validBitSet.get(1)) {
      // Floating-point division keeps fractions, e.g. 3,000 bytes becomes 2.9296875 kilobytes
      // rather than 2.
      addMeasure(processPerformanceMetricGroup.get("Current Overall Memory Consumption"),// NON-NLS
          (event.memoryConsumption / 1024.0), event.getAgentRecord());
    }
    if (event.validBitSet.get(2)) {
      // Count values are passed unchanged, only widened to double.
      addMeasure(processPerformanceMetricGroup.get("Current Thread count"),// NON-NLS
          event.threadCount, event.getAgentRecord());
    }
    if (event.validBitSet.get(3)) {
      addMeasure(processPerformanceMetricGroup.get("I/O bytes read"),
          (event.bytesRead / 1024.0), event.getAgentRecord());
    }
    if (event.validBitSet.get(4)) {
      addMeasure(processPerformanceMetricGroup.get("I/O bytes written"),
          (event.bytesWritten / 1024.0), event.getAgentRecord());
    }
    if (event.validBitSet.get(5)) {
      addMeasure(processPerformanceMetricGroup.get("I/O reads"), event.reads,
          event.getAgentRecord());
    }
    if (event.validBitSet.get(6)) {
      addMeasure(processPerformanceMetricGroup.get("I/O writes"), event.writes,
          event.getAgentRecord());
    }
    if (event.validBitSet.get(9)) {
      addMeasure(processPerformanceMetricGroup.get("GUI resources"), event.guiResources,//NON-NLS
          event.getAgentRecord());
    }
    if (event.validBitSet.get(8)) {
      addMeasure(processPerformanceMetricGroup.get("Handle count"), event.handleCount,//NON-NLS
          event.getAgentRecord());
    }
    if (event.validBitSet.get(7)) {
      addMeasure(processPerformanceMetricGroup.get("Page faults"), event.pageFaults,//NON-NLS
          event.getAgentRecord());
    }
    if (event.validBitSet.get(0)) {
      addMeasure(processPerformanceMetricGroup.get("Current CPU load"), event.cpuUsage,//NON-NLS
          event.getAgentRecord());
    }
    if (event.validBitSet.get(13)) {
      addMeasure(processPerformanceMetricGroup.get("GDI objects"), event.gdiObjects,//NON-NLS
          event.getAgentRecord());
    }
    if (event.validBitSet.get(14)) {
      addMeasure(processPerformanceMetricGroup.get("User objects"), event.userObjects,//NON-NLS
          event.getAgentRecord());
    }
    if (event.validBitSet.get(15)) {
      addMeasure(processPerformanceMetricGroup.get("VM scheduled"), event.vmScheduled,//NON-NLS
          event.getAgentRecord());
    }
    if (event.validBitSet.get(16)) {
      addMeasure(processPerformanceMetricGroup.get("VM descheduled"), event.vmDescheduled,//NON-NLS
          event.getAgentRecord());
    }
  }

  /**
   * Add measure value to realtime event analyzer. <br/> <br/> <em>Warning:</em> This method has a
   * strong constrain that it has to be called with strict argument to not to invoke erroneous
   * behavior.
   *
   * @param metricReference reference on metric which is the base of the measure
   * @param value measure value
   * @param agentRecord context containing agent record which causes measure to be added
   */
  private void addMeasure(MetricReference metricReference, double value,
      AgentRecord agentRecord) {
    // Checked only when assertions are enabled at runtime.
    assert metricReference != null;

    // The factory's matching reference is what diff is keyed on, while the loop below still
    // compares metric key ids of the passed metricReference.
    MetricReference foundReference = MetricGroupFactory.instance().getMetricByReference(
        metricReference);

    // diff is keyed by the found metric and the agent record's string form, so agents are kept
    // apart. A negative result drops the sample for every measure.
    value = diff(foundReference, agentRecord.toString(), value);
    if (value < 0) {
      return;
    }

    // Unchecked cast through List<?>. The enhanced for loop casts each element, so a key that is
    // not a MeasureReference throws ClassCastException.
    List<MeasureReference<?>> localMeasures = (List<MeasureReference<?>>) (List<?>) measureLookUpKeySet();

    for (MeasureReference<?> measureReference : localMeasures) {
      if (!measureReference.getMetricKeyId().equals(metricReference.getKeyId())) {
        continue;
      }

      // is in list -> add it
      MeasureReference<?> lookupMeasureReference = measureReference.clone();
      // An agent without a group is matched as belonging to ALL_AGENT_GROUPS.
      AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
      if (agentRecord.getAgentGroup() != null) {
        sourceGroupId = agentRecord.getAgentGroup();
      }

      lookupMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);
      lookupMeasureReference.setAgentName(agentRecord.getName());
      lookupMeasureReference.setAgentHost(agentRecord.getHostName());
      // The subscribed measure decides whether the probe's source group is accepted; a mismatch
      // skips only this reference.
      if (!measureReference.getMeasure().matchesSourceGroup(lookupMeasureReference.getMeasure())) {
        continue;
      }

      UniqueMeasureIdentifier localUmi = null;

      // a dynamic measure is only added if it exactly matches the agent and host of the record
      if (measureReference.isDynamic()) {
        if (measureReference.matchesAgentHostExact(lookupMeasureReference)) {
          localUmi = measureLookUpGet(measureReference);
          addMeasurement(value, measureReference, agentRecord, localUmi);
        }
      } else {
        // A dynamic-config measure gets an extra addMeasurement with a null UMI, then still goes
        // through the regular lookup below.
        if (measureReference.isDynamicConfig()) {
          addMeasurement(value, measureReference, agentRecord, null);
        }

        // check if this specific umi is subscribed
        localUmi = measureLookUpGet(measureReference);
        // A static measure without a UMI gets no value and only a warning.
        if (localUmi != null) {
          addMeasurement(value, measureReference, agentRecord, localUmi);
        } else {
          if (localLog.isLoggable(Level.WARNING)) {
            localLog.log(Level.WARNING, "invalid measure state. measure lookup failed."); // NON-NLS
          }
        }
      }
    }
  }

  @Override
  public MetricGroupReference getSupportedMetrics() {
    return metricGroupReference;
  }

  @Override
  protected boolean isMeasureSupported(MeasureReference<?> measure) {
    // Compares through getMetricGroup, so a group set via setMetricGroup changes which measures
    // are accepted.
    return getMetricGroup().getKeyId().equals(measure.getMetricGroupKeyId());
  }

  public void setMetricGroup(MetricGroupReference metricGroup) {
    metricGroupReference = metricGroup;
  }

  public MetricGroupReference getMetricGroup() {
    return metricGroupReference;
  }
}
