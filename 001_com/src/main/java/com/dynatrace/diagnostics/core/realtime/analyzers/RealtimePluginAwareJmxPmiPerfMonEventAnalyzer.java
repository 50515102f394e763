/*
 * Binds the generic plugin-aware analyzer to MeasureUuidBasedMetricEventRecord events and the
 * fixed group id "com.dynatrace.diagnostics.pdk.agentmetricgroup"; event handling is left to the
 * superclass.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.events.MeasureUuidBasedMetricEventRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

/**
 * Specialized plugin aware analyzer for JMX, PMI and PerfMon metrics.
 */
public class RealtimePluginAwareJmxPmiPerfMonEventAnalyzer
    extends RealtimeAbstractPluginAwareEventAnalyzer<MeasureUuidBasedMetricEventRecord> {

  public RealtimePluginAwareJmxPmiPerfMonEventAnalyzer(Aggregator aggregator,
      TimeSeriesRecordProvider timeSeriesRecordProvider,
      SystemIdAware systemIdProvider, String analyzerId,
      IncidentRuleEngineInterface incidentRuleEngine,
      MeasureCenterInterface measureCenter) {
    // Arguments are forwarded in order, with the constant group id placed between
    // incidentRuleEngine and measureCenter; the id is fixed, so it cannot be chosen by the caller.
    super(aggregator,
        timeSeriesRecordProvider,
        systemIdProvider,
        analyzerId,
        incidentRuleEngine,
        "com.dynatrace.diagnostics.pdk.agentmetricgroup", //NON-NLS
        measureCenter);
  }
}
