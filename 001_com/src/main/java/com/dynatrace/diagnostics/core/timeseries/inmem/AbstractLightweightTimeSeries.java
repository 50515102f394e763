/*
 * Holds the sample limit and resolution shared by lightweight time series and builds on the
 * subclass's getSamples. Range reads come back wrapped read-only, and latest-value lookups discard
 * records older than a validity window measured back from the resolution-floored time.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

import java.util.Collections;
import java.util.List;

public abstract class AbstractLightweightTimeSeries implements LightweightTimeSeries {

  protected final int maxNoSamples;
  protected final long resolution;

  public AbstractLightweightTimeSeries(int maxNoSamples, long resolution) {
    this.maxNoSamples = maxNoSamples;
    this.resolution = resolution;
  }

  /* (non-Javadoc)
   * @see com.dynatrace.diagnostics.core.timeseries.inmem.LightweightTimeSeries#getResolution()
   */
  @Override
  public final long getResolution() {
    return resolution;
  }

  /* (non-Javadoc)
   * @see com.dynatrace.diagnostics.core.timeseries.inmem.LightweightTimeSeries#getMaxSampleNo()
   */
  @Override
  public int getMaxSampleNo() {
    return maxNoSamples;
  }


  /* (non-Javadoc)
   * @see com.dynatrace.diagnostics.core.timeseries.inmem.LightweightTimeSeries#get(long, long)
   */
  @Override
  public final List<StatisticalRecord> get(long from, long to) {
    // The unmodifiable view reflects the subclass's list without copying it; callers cannot change
    // it through this view.
    return Collections.unmodifiableList(getSamples(from, to));
  }

  protected abstract List<TimeAwareSeriesSample> getSamples(long from, long to);

  @Override
  public StatisticalRecord getLatestIntervalValue(long ts) {
      StatisticalRecord rec = getLatestNotNullValue();

      if (rec == null) {
          return null;
      }
      // For resolution 10000 and ts 12345 this gives 10000; ts -1 stays -1, so the cutoff falls
      // below zero and any non-negative record timestamp passes.
      long timestamp =  floorToResolution(ts, getResolution());

      // subtract RTA_TIMESTAMP_VALIDITY_MILLIS from the floored timestamp;
      // older records are no longer considered valid
      long tstampn10sec = timestamp - BaseConstants.RTA_TIMESTAMP_VALIDITY_MILLIS;

      // A record exactly at the cutoff is kept; only strictly older records yield null.
      if (rec.getTimestamp() < tstampn10sec) {
          return null;
      }
      return rec;
  }

  private long floorToResolution(long ts, long resolution) {
    if (ts == -1) return -1;
    return (ts / resolution) * resolution;
  }
  
}
