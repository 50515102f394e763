package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * A measure bridge for logging records.
 */
public class LoggingAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {

  /**
   * Returns <code>true</code> if this bridge can convert the given record into a measure.
   *
   * @param record The record.
   *
   * @return <code>true</code> if this bridge can convert the given record into a measure, <code>false</code> otherwise.
   */
	@Override
	public boolean canAnalyze(Record record) {
		// Only logging records are handled; instantiateMeasure relies on this check.
		return record instanceof LoggingRecord;
	}
	
  /**
   * Returns the metric group name {@link LoggingMeasure}s are placed in.
   *
   * @return The metric group name {@link LoggingMeasure}s are placed in.
   */
  @Override
	public String getMetricGroupName() {
		return "Logging";
	}

  @Override
	protected Measure<MeasureConfig> instantiateMeasure(
			MetricReferenceInterface mri, Record record) {
    // Any other record type produces no measure.
    if (!(record instanceof LoggingRecord)) { return null; }

    LoggingRecord loggingRecord = (LoggingRecord) record;
    // The severity is handed over already resolved to its text form, not as the raw level number.
    return new LoggingMeasure(mri, loggingRecord.getSeverityAsString(), loggingRecord.getLoggerName(), loggingRecord.getMessage());
  }

}
