/*
 * Binds the generic plugin-aware analyzer to MonitorMetricEventRecord events and the fixed group
 * id "com.dynatrace.diagnostics.pdk.monitormetricgroup"; event handling is left to the superclass.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.events.MonitorMetricEventRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

/**
 * Specialized plugin aware analyzer for Monitor metrics.
 */
public class RealtimePluginAwareMonitorEventAnalyzer
    extends RealtimeAbstractPluginAwareEventAnalyzer<MonitorMetricEventRecord> {

  public RealtimePluginAwareMonitorEventAnalyzer(Aggregator aggregator,
      TimeSeriesRecordProvider timeSeriesRecordProvider,
      SystemIdAware systemIdProvider,
      String analyzerId,
      IncidentRuleEngineInterface incidentRuleEngine,
      MeasureCenterInterface measureCenter) {
    // Arguments are forwarded in order, with the constant group id inserted between
    // incidentRuleEngine and measureCenter, so every instance reports monitor metrics under that
    // one id.
    super(aggregator,
        timeSeriesRecordProvider,
        systemIdProvider,
        analyzerId,
        incidentRuleEngine,
        "com.dynatrace.diagnostics.pdk.monitormetricgroup", //NON-NLS
        measureCenter);
  }
}
