/*
 * One method supplies a RealtimeMetricAnalyzerInterface, so callers get analyzers without naming
 * the implementing class.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzerInterface;

public interface RealtimeMetricAnalyzerFactory {
    public RealtimeMetricAnalyzerInterface createRealtimeMetricAnalyzer();

}
