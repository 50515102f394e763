package com.dynatrace.diagnostics.server.interfaces;

/**
 * What an offline re-analysis over several stored sessions does. Travels as its ordinal.
 */
public enum MultiSessionOperation {
	Baselining, TransactionSplitting, DynamicMeasureStatistics, StaticMeasureStatistics, TimeSeriesForBaselining, ExtractTimeSeries
}
