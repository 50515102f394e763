/*
 * Sits in front of another TimeSeriesCenterInterface and changes only how bulk measurement lists
 * are handled. While bulking is on, aggregateBulked hands each list to a BulkAggregator built
 * around the same delegate; otherwise the list goes straight to the delegate. The constructor
 * registers a listener on a debug flag, picks a parallel or serial compressor from a system
 * property, and starts the aggregator, so an instance is ready once built. Every other method
 * forwards to the delegate unchanged, and shutdown stops the aggregator before shutting down the
 * delegate.
 */
package com.dynatrace.diagnostics.core.timeseries.bulking;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.aggregators.BulkedMeasurementsWrapper;
import com.dynatrace.diagnostics.core.realtime.measures.BTSplitLimitHandler;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.MeasureTimeOutListener;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordFilterInterface;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProviderQueryResult;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.inmem.BasicTimeSeries;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeries;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

public class TimeSeriesCenterBulked implements TimeSeriesCenterInterface {

  /**
   * Receives every call this class does not handle itself, and is also handed to the aggregator in
   * the constructor.
   */
  private final TimeSeriesCenterInterface delegate;
  /**
   * Only consulted to fill in the timestamp of a bulk list that arrives negative while bulking is
   * on.
   */
  private final TimestampProvider timestampProvider;
  /**
   * Created and started in the constructor and stopped in shutdown; bulk lists reach it only while
   * the bulking field is true.
   */
  private final BulkAggregator aggregator;
  /**
   * Starts from the value of bulkingFlag. It changes only through setBulking, either from a
   * flag change event or from a direct caller.
   */
  private volatile boolean bulking = bulkingFlag.getValue();

  /**
   * Shared by all instances and defaulting to true; each instance registers its own listener on
   * it, so one flag switch changes every instance.
   */
  private static final DebugFlag bulkingFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterBulked.bulking", true);

  private static final String parallelCompressorProperty = "com.dynatrace.diagnostics.TimeSeriesCenterBulked.parallelCompressor"; //$NON-NLS-1$
  /**
   * Boolean.parseBoolean yields true only for the text true in any letter case, so a missing
   * property keeps the parallel compressor and any other text, such as yes, selects the serial
   * one.
   */
  private static final boolean parallelCompressor = Boolean.parseBoolean(System.getProperty(parallelCompressorProperty, "true")); //$NON-NLS-1$
  private static final String forkLimitProperty = "com.dynatrace.diagnostics.TimeSeriesCenterBulked.forkLimit"; //$NON-NLS-1$
  /**
   * Clamped to at least 2: a property of 1 or 0 gives 2 and the default gives 100; non-numeric
   * text makes parseInt throw NumberFormatException while the class initialises.
   */
  private static final int forkLimit = Math.max(2, Integer.parseInt(System.getProperty(forkLimitProperty, "100"))); //$NON-NLS-1$

  private static final Logger logger = Logger.getLogger(TimeSeriesCenterBulked.class.getName());
  /**
   * Holds the listener this instance registered on the bulking flag.
   */
  private PropertyChangeListener bulkingListener;

  public TimeSeriesCenterBulked(TimeSeriesCenterInterface delegate, TimestampProvider timestampProvider) {
    // These asserts check for null arguments only when the JVM runs with assertions enabled.
    assert delegate != null : "tsc must not be null"; //$NON-NLS-1$
    assert timestampProvider != null : "timestampProvider must not be null"; //$NON-NLS-1$

    this.delegate = delegate;
    this.timestampProvider = timestampProvider;
    // Registered before the aggregator exists; the listener only writes the bulking field and
    // logs, so an early flag change does not touch the aggregator.
    bulkingFlag.addChangeListener(createBulkingListener());

    // The fork limit is only passed to the parallel compressor; the serial one takes no settings.
    MeasurementCompressor compressor = parallelCompressor ?
        new MeasurementParallelCompressor(forkLimit) : new MeasurementSerialCompressor();
    aggregator = new BulkAggregator(delegate, compressor);
    // Started once here, whatever the current bulking value; only shutdown stops it.
    aggregator.start();
    logger.info("bulk aggregator started with " + compressor); //$NON-NLS-1$
  }

  private PropertyChangeListener createBulkingListener(){
    bulkingListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        // Reads the flag's current value rather than the event's new value, so the field matches
        // what the flag reports at the moment the listener runs.
        final boolean enabled = bulkingFlag.getValue();
        setBulking(enabled);
      }
    };
    return bulkingListener;
  }

  @Override
  public void aggregateBulked(List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> bulkedMeasurements, long timestamp) {
    // The volatile field is read once per call, so a switch takes effect for the next list without
    // locking, while a list already past this check keeps the path it took.
    if (getBulking()) {
      // Only negative values count as unset: -1 becomes the provider's current time, while 0 is
      // kept as a real timestamp.
      if (isUnsetTimestamp(timestamp)) {
        // no timestamp = now!
        timestamp = currentTimestamp();
      }

      aggregator.aggregate(bulkedMeasurements, timestamp);
    } else { // no bulking, pass the measurements straight to the delegate
      // The timestamp is passed on as received, so a negative value reaches the delegate unchanged
      // on this path.
      delegate.aggregateBulked(bulkedMeasurements, timestamp);
    }
  }

  private static boolean isUnsetTimestamp(long timestamp) {
    return timestamp < 0;
  }

  private long currentTimestamp() {
    return this.timestampProvider.getCurrentTimestamp();
  }

  private boolean getBulking() {
    return bulking;
  }

  /**
   * A direct call holds until the next flag change, when the listener overwrites the field with
   * the flag's value again.
   */
  public void setBulking(boolean bulking) {
    this.bulking = bulking;
    logger.info("bulking set " + bulking); //$NON-NLS-1$
  }

  /**
   * From here on, profile, query and single-value aggregation calls are plain forwards to the
   * delegate; only aggregateBulked above and shutdown below add behaviour.
   */
  @Override
  public void systemProfileChanged(ApplicationConfig prevConfig, ApplicationConfig newConfig) {
    delegate.systemProfileChanged(prevConfig, newConfig);

  }

  @Override
  public void clear() {
    delegate.clear();

  }

  @Override
  public void clear(String profileName) {
    delegate.clear(profileName);

  }

  @Override
  public void offlineFlush(long timestamp, boolean cursorStatisticalRecord) {
    delegate.offlineFlush(timestamp, cursorStatisticalRecord);

  }

  @Override
  public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface umii) {
    return delegate.getLatestStatisticalRecord(umii);
  }

  @Override
  public void systemProfileRemoved(ApplicationConfig config) {
    delegate.systemProfileRemoved(config);

  }

  @Override
  public void aggregate(UniqueMeasureIdentifierInterface umii, double value, long timestamp) {
    delegate.aggregate(umii, value, timestamp);

  }

  @Override
  public StatisticalRecord getLatestStatisticalRecord(UniqueMeasureIdentifierInterface umii, long timeout) {
    return delegate.getLatestStatisticalRecord(umii, timeout);
  }

  @Override
  public BasicTimeSeries getTimeSeries(UniqueMeasureIdentifierInterface umii, Collection<LocationIndependentTimeframe> tfSpecs) {
    return delegate.getTimeSeries(umii, tfSpecs);
  }

  @Override
  public TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(List<UniqueMeasureIdentifierInterface> umiis, LocationIndependentTimeframe tfSpec,
                                                                          ChartResolution resolution, StatisticalRecordFilterInterface filter) {
    return delegate.getTimeSeriesRecordSequences(umiis, tfSpec, resolution, filter);
  }

  @Override
  public void getAllLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> umiis, List<StatisticalRecord> recs) {
    delegate.getAllLatestStatisticalRecords(umiis, recs);

  }

  @Override
  public void activeProfileConfigurationChanged(ApplicationConfig config) {
    delegate.activeProfileConfigurationChanged(config);

  }

  @Override
  public Iterable<AssignedStatisticalRecord> getIterable(List<UniqueMeasureIdentifierInterface> umiis, long fromTS, long toTS) {
    return delegate.getIterable(umiis, fromTS, toTS);
  }

  @Override
  public long getTotalAggregationsCount() {
    return delegate.getTotalAggregationsCount();
  }

  @Override
  public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(List<UniqueMeasureIdentifierInterface> umiis, long fromTS,
                                                                                                       long toTS, ChartResolution resolution, StatisticalRecordFilterInterface filter) {
    return delegate.getTimeSeriesRecordSequences(umiis, fromTS, toTS, resolution, filter);
  }

  @Override
  public void systemProfileActivated(ApplicationConfig config) {
    delegate.systemProfileActivated(config);

  }

  @Override
  public int getAndResetNrOfMeasurements() {
    return delegate.getAndResetNrOfMeasurements();
  }

  @Override
  public Iterable<AssignedStatisticalRecord> getIterable(long arg0, long arg1) {
    return delegate.getIterable(arg0, arg1);
  }

  @Override
  public Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> umiis) {
    return delegate.getLatestStatisticalRecords(umiis);
  }

  @Override
  public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long from, long to) {
    return delegate.getTimeSeriesRecordSequences(from, to);
  }

  @Override
  public void systemProfileDeactivated(ApplicationConfig config) {
    delegate.systemProfileDeactivated(config);

  }

  @Override
  public StatisticalRecord getAggregatedStatisticalRecord(UniqueMeasureIdentifierInterface umii, long from, long to) {
    return delegate.getAggregatedStatisticalRecord(umii, from, to);
  }

  @Override
  public int getAndResetNrOfSkippedMeasurements() {
    return delegate.getAndResetNrOfSkippedMeasurements();
  }

  @Override
  public StatisticalRecord getLatestStatisticalRecordNew(UniqueMeasureIdentifierInterface umii) {
    return delegate.getLatestStatisticalRecordNew(umii);
  }

  @Override
  public void addMeasureTimeOutListener(MeasureTimeOutListener listener) {
    delegate.addMeasureTimeOutListener(listener);

  }

  @Override
  public void systemProfileRenamed(String oldName, ApplicationConfig config) {
    delegate.systemProfileRenamed(oldName, config);

  }

  @Override
  public void aggregate(UniqueMeasureIdentifierInterface umii, double value, double min, int samples, double max, long timestamp) {
    delegate.aggregate(umii, value, min, samples, max, timestamp);
  }

  @Override
  public boolean removeMeasureTimeOutListener(MeasureTimeOutListener listener) {
    return delegate.removeMeasureTimeOutListener(listener);
  }

  @Override
  public long getLastFlushTimestamp() {
    return delegate.getLastFlushTimestamp();
  }

  @Override
  public long getNrOfPathBasedMeasures() {
    return delegate.getNrOfPathBasedMeasures();
  }

  @Override
  public long getNrOfNotPathBasedMeasures() {
    return delegate.getNrOfNotPathBasedMeasures();
  }

  @Override
  public Map<UniqueMeasureIdentifierInterface, TimeSeries> getTimeSeriesBuffer() {
    return delegate.getTimeSeriesBuffer();
  }

  @Override
  public Iterable<Iterable<AssignedStatisticalRecord>> getBatchedIterable(List<UniqueMeasureIdentifierInterface> umiis, long fromTS, long toTS) {
    return delegate.getBatchedIterable(umiis, fromTS, toTS);
  }

  @Override
  public void aggregateStatisticalObject(UniqueMeasureIdentifierInterface umii, Object rec, long timestamp) {
    delegate.aggregateStatisticalObject(umii, rec, timestamp);

  }

  @Override
  public void remove(UniqueMeasureIdentifierInterface umii) {
    delegate.remove(umii);

  }

  @Override
  public long getNrOfAggregatorMeasures() {
    return delegate.getNrOfAggregatorMeasures();
  }


  @Override
  public void finishAggregation(String hostname, String processGroup, int processID, long time, String name, String action) {
    delegate.finishAggregation(hostname, processGroup, processID, time, name, action);
  }

  @Override
  public BlockingQueue<BulkedMeasurementsWrapper> getBulkedMeasurementsQueue(){
    return delegate.getBulkedMeasurementsQueue();
  }

  @Override
  public void prepareRename(Collection<UniqueMeasureIdentifierInterface> m) {
    delegate.prepareRename(m);
  }

  @Override
  public void finalizeRename(Collection<UniqueMeasureIdentifierInterface> m) {
    delegate.finalizeRename(m);
  }

  @Override
  public void shutdown() {
    aggregator.stop();
    delegate.shutdown();
  }

  @Override
  public List<UMIStatisticalRecord> getTimeSeriesRecordSequences(long fromTS, long toTS, Predicate<UniqueMeasureIdentifierInterface> p) {
    return delegate.getTimeSeriesRecordSequences(fromTS, toTS, p);
  }

  @Override
  public boolean isLimitReached() {
    return delegate.isLimitReached();
  }

  @Override
  public void setBTSplitLimitHandler(String systemProfileNodeId, BTSplitLimitHandler btSplitLimitHandler) {
    delegate.setBTSplitLimitHandler(systemProfileNodeId, btSplitLimitHandler);
  }
}
