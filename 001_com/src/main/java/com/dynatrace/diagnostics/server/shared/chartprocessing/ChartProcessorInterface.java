package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

/**
 * Interface for processing of charts.
 */
public interface ChartProcessorInterface extends IncidentProvider, LightChartProcessorInterface, StatisticalMeasurementProvider, RequestResponseHandlerAdapter {
}
